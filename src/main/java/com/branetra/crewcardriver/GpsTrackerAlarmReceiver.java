/*
 * Runs on every alarm broadcast but acts only on every intervalInMinutes-th one, counting ticks in
 * minTic. When it acts, it takes the last known fix from GPS or the network provider. It drops the
 * fix if its accuracy radius exceeds accuracySetting. It adds the step from the stored previous
 * position to totalDistanceInMeters and stores the new position. It then posts the fix, with the
 * driver and session ids, as a form to defaultUploadWebsite on a separate thread. All state lives
 * in the preferences file, so it survives between broadcasts.
 */
package com.branetra.crewcardriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Receives the repeating one-minute alarm that Start sets. Every intervalInMinutes ticks it records
 * the current fix and sends it to the upload website.
 */
public class GpsTrackerAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "GpsTrackerAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.branetra.crewcardriver.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Stop leaves minTic at 30, so the first tick of a shift acts with either interval.
        int minTic = sharedPreferences.getInt("minTic", 30);
        // Example with intervalInMinutes 30: minTic values 1 to 29 only count up, and the tick
        // that finds 30 acts and resets to 1, so one tick in 30 acts. With interval 1, minTic is
        // never below 1, so every tick acts.
        if (minTic < sharedPreferences.getInt("intervalInMinutes", 1)) {
            editor.putInt("minTic", minTic + 1).apply();
            return;
        }
        // The count resets before the location checks, so a tick that finds no fix, or only a poor
        // one, still uses up the whole interval.
        editor.putInt("minTic", 1).apply();

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is used whenever it is enabled; otherwise the network provider is asked.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // This is the provider's cached fix, not a fresh request, so it can be old; it is null
        // when the provider has none yet.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location == null) {
            Log.d(TAG, "no location from " + provider);
            return;
        }
        // The setting is stored as text and parsed on every tick. For example, a 150 m fix against
        // "100" is skipped. A non-numeric setting makes parseFloat throw.
        if (location.getAccuracy() > Float.parseFloat(sharedPreferences.getString("accuracySetting", "300"))) {
            Log.d(TAG, "skipping a fix of " + location.getAccuracy() + " meters");
            return;
        }

        float totalDistanceInMeters = sharedPreferences.getFloat("totalDistanceInMeters", 0);
        // The first accepted fix of a shift adds no distance. Any previous point left in
        // preferences is ignored until firstTimeGettingPosition has been set false.
        if (!sharedPreferences.getBoolean("firstTimeGettingPosition", true)) {
            Location previousLocation = new Location(provider);
            previousLocation.setLatitude(sharedPreferences.getFloat("previousLatitude", 0));
            previousLocation.setLongitude(sharedPreferences.getFloat("previousLongitude", 0));
            // Adds the straight-line meters between consecutive accepted fixes. The previous point
            // was stored as floats, so it carries float precision.
            totalDistanceInMeters += location.distanceTo(previousLocation);
        }
        editor.putFloat("previousLatitude", (float) location.getLatitude());
        editor.putFloat("previousLongitude", (float) location.getLongitude());
        editor.putFloat("totalDistanceInMeters", totalDistanceInMeters);
        editor.putBoolean("firstTimeGettingPosition", false);
        editor.apply();

        // An empty or malformed address makes new URL throw inside the thread below, so the
        // attempt is only logged.
        final String website = sharedPreferences.getString("defaultUploadWebsite", "");
        // Uri.Builder percent-encodes each value, so a space is sent as %20. getEncodedQuery
        // returns the pairs without a leading question mark, ready to use as the form body.
        final String form = new Uri.Builder()
                .appendQueryParameter("latitude", Double.toString(location.getLatitude()))
                .appendQueryParameter("longitude", Double.toString(location.getLongitude()))
                .appendQueryParameter("accuracy", Float.toString(location.getAccuracy()))
                .appendQueryParameter("totalDistanceInMeters", Float.toString(totalDistanceInMeters))
                .appendQueryParameter("driverName", sharedPreferences.getString("driverName", ""))
                .appendQueryParameter("crewInfoName", sharedPreferences.getString("crewInfoName", ""))
                .appendQueryParameter("appID", sharedPreferences.getString("appID", ""))
                .appendQueryParameter("sessionID", sharedPreferences.getString("sessionID", ""))
                .appendQueryParameter("pushID", sharedPreferences.getString("pushID", ""))
                .build().getEncodedQuery();

        // Network I/O may not run on the main thread. A failed upload is only logged; the next
        // tick sends a new one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(website).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    // Reading the response code completes the exchange; the response body is never
                    // read.
                    Log.d(TAG, "upload answered " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "upload to " + website + " failed", e);
                }
            }
        }).start();
    }
}
