/*
 * Makes Play services availability follow whether the "com.google.android.gms" package is
 * installed on the Robolectric device. install() adds that package, and the shadowed
 * isGooglePlayServicesAvailable looks it up through the same package manager.
 */
package com.branetra.crewcardriver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for the device's Google Play services: they are there only when a test or
 * the start installs their package on the Robolectric device, which each test begins without.
 */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {

    private static final String PACKAGE = "com.google.android.gms";

    public static void install() {
        // Only the package name is set, because the lookup below matches on name alone.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        // Gives SUCCESS whenever the package is found and SERVICE_MISSING otherwise. No version is
        // compared.
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
