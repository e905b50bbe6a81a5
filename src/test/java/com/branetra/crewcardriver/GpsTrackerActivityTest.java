/*
 * Robolectric tests that drive the tracking screen through its widgets. They check the effects in
 * the preferences file, the alarm manager, the notification manager, dialogs and toasts. The
 * helpers open a fully set-up activity, fill the form, tap the tracking button and drain the main
 * looper so that posted work has run before any assertion. Robolectric gives each test a fresh
 * application, so seeded preferences do not carry over between tests.
 * ShadowGooglePlayServicesUtil.install makes Play Services look available; without it, Start is
 * refused.
 */
package com.branetra.crewcardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the app's own preferences file, so a test can seed values before opening the screen
     * and read back what the screen saved.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("com.branetra.crewcardriver.prefs", Context.MODE_PRIVATE);

    static GpsTrackerActivity open() {
        // setup drives the activity through create, start, resume and visible, so anything shown
        // at open, such as the location dialog, is already present on return.
        return Robolectric.buildActivity(GpsTrackerActivity.class).setup().get();
    }

    /** Fills the form as a driver does; airport is the one field that the tests vary. */
    static void fillForm(GpsTrackerActivity activity, String airport) {
        ((EditText) activity.findViewById(R.id.txtCityName)).setText("Denver");
        ((EditText) activity.findViewById(R.id.txtUserName)).setText("Denver Marriott");
        ((EditText) activity.findViewById(R.id.txtCarName)).setText("Van 2");
        ((EditText) activity.findViewById(R.id.txtAirportName)).setText(airport);
        ((EditText) activity.findViewById(R.id.txtCrewInfo)).setText("303-555-0100");
    }

    static void tapTracking(GpsTrackerActivity activity) {
        activity.findViewById(R.id.trackingButton).performClick();
        // Idling runs the work the click posted to the main looper, such as toasts and dialog
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Only alarms that are still scheduled appear here, so a cancelled alarm leaves the list
        // empty.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private Notification notification(int id) {
        // Returns null when nothing is posted under that id.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Opens an info dialog, checks its message, taps one of its buttons and returns the latest toast. */
    private String answerInfo(GpsTrackerActivity activity, int button, int message, int which) {
        activity.findViewById(button).performClick();
        // This is the latest dialog of the whole test, so the click just above must be the one
        // that opened it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        // which is a DialogInterface button constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void openRestoresSettingsAndAsksForLocationSettings() {
        // The settings are seeded before the screen opens, so the screen must read them back when
        // it is created. For example, interval 30 should check the i30 radio button.
        prefs.edit().putString("cityName", "Denver").putString("defaultUploadWebsite", "http://127.0.0.1:8080/update")
                .putInt("intervalInMinutes", 30).putString("accuracySetting", "500").apply();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider turned off, the screen shows the location-services dialog as
        // soon as it opens.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        GpsTrackerActivity activity = open();

        assertEquals("Denver", ((EditText) activity.findViewById(R.id.txtCityName)).getText().toString());
        assertEquals("http://127.0.0.1:8080/update", ((EditText) activity.findViewById(R.id.txtWebsite)).getText().toString());
        assertEquals("500", ((EditText) activity.findViewById(R.id.numMeters)).getText().toString());
        assertEquals(R.id.i30, ((RadioGroup) activity.findViewById(R.id.intervalRadioGroup)).getCheckedRadioButtonId());
        assertEquals(activity.getString(R.string.tracking_is_off), ((Button) activity.findViewById(R.id.trackingButton)).getText().toString());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_services), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button leads to the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void startSavesSettingsAndStartsTracking() {
        ShadowGooglePlayServicesUtil.install();
        // An install whose first registration failed: Start registers again.
        prefs.edit().putBoolean("firstTimeLoadindApp", false).apply();
        GpsTrackerActivity activity = open();
        // With no stored website, the field shows the default_upload_website string.
        assertEquals(activity.getString(R.string.default_upload_website),
                ((EditText) activity.findViewById(R.id.txtWebsite)).getText().toString());
        fillForm(activity, "den");

        tapTracking(activity);

        // From airport "den", hotel "Denver Marriott" and car "Van 2", the saved name is
        // "DEN-Marriott-Van-2": the airport is upper-cased, only "Marriott" is kept from the
        // hotel, and spaces become dashes.
        assertEquals("DEN-Marriott-Van-2", prefs.getString("driverName", null));
        assertEquals(activity.getString(R.string.default_upload_website), prefs.getString("defaultUploadWebsite", null));
        // The untouched accuracy field saves its default, 300, as text, which is the form the
        // alarm receiver parses.
        assertEquals("300", prefs.getString("accuracySetting", null));
        assertTrue(prefs.getBoolean("currentlyTracking", false));
        // Start creates a session id and obtains a push id; both go out with every upload.
        assertFalse(prefs.getString("sessionID", "").isEmpty());
        assertFalse(prefs.getString("pushID", "").isEmpty());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        // The alarm repeats every minute, and the receiver itself thins the ticks down to
        // intervalInMinutes.
        assertEquals(60 * 1000, alarm.getIntervalMs());
        assertEquals(new ComponentName(context, GpsTrackerAlarmReceiver.class),
                shadowOf(alarm.operation).getSavedIntent().getComponent());
        Notification ongoing = notification(GpsTrackerActivity.NOTIFICATION_ID);
        // The ongoing flag keeps the tracking notification from being swiped away while the shift
        // runs.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Driving shift is ongoing.", ongoing.extras.getString(Notification.EXTRA_TITLE));

        // The toast uses a custom view, so its text is read from that view's TextView. With this
        // setup it is cold_gps, while the interval test below gets hot_gps.
        assertEquals(activity.getString(R.string.cold_gps), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        Button button = (Button) activity.findViewById(R.id.trackingButton);
        assertEquals(activity.getString(R.string.tracking_is_on), button.getText().toString());
        // The button shows its state in both its label and its background drawable.
        assertEquals(R.drawable.green_tracking_button, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void startRefusesShortFieldsAndMissingPlayServices() {
        GpsTrackerActivity activity = open();
        fillForm(activity, "den");
        tapTracking(activity);
        // Play Services is not installed yet, so this refusal comes first even though the form is
        // valid.
        assertEquals(activity.getString(R.string.google_play_services_unavailable), ShadowToast.getTextOfLatestToast());

        ShadowGooglePlayServicesUtil.install();
        fillForm(activity, "de");
        tapTracking(activity);
        // A two-letter airport code is refused with airport_empty, so the check covers short codes
        // as well as empty ones.
        assertEquals(activity.getString(R.string.airport_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.txtAirportName)).setText("den");
        ((EditText) activity.findViewById(R.id.numMeters)).setText("50");
        tapTracking(activity);
        assertEquals(activity.getString(R.string.accuracy_range), ShadowToast.getTextOfLatestToast());

        // None of the refused attempts leaves an alarm, a tracking flag or a notification behind.
        assertTrue(alarms().isEmpty());
        assertFalse(prefs.getBoolean("currentlyTracking", false));
        assertEquals(null, notification(GpsTrackerActivity.NOTIFICATION_ID));
    }

    @Test
    public void stopCancelsAlarmAndPostsSummary() {
        ShadowGooglePlayServicesUtil.install();
        GpsTrackerActivity activity = open();
        fillForm(activity, "den");
        tapTracking(activity);

        // A second tap on the same button stops tracking.
        tapTracking(activity);

        assertTrue(alarms().isEmpty());
        assertFalse(prefs.getBoolean("currentlyTracking", true));
        assertEquals(30, prefs.getInt("minTic", 0));
        Notification summary = notification(GpsTrackerActivity.NOTIFICATION_ID);
        // The summary reuses NOTIFICATION_ID, so it replaces the ongoing notification. No push
        // arrived, so the count is 0.
        assertEquals("You've had 0 Pickup Requests during", summary.extras.getString(Notification.EXTRA_TEXT));
        // The summary is not ongoing, so the driver can dismiss it.
        assertEquals(0, summary.flags & Notification.FLAG_ONGOING_EVENT);
        Button button = (Button) activity.findViewById(R.id.trackingButton);
        assertEquals(activity.getString(R.string.tracking_is_off), button.getText().toString());
        assertEquals(R.drawable.red_tracking_button, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void intervalIsStoredAtOnceAndAsksForRestartWhileTracking() {
        ShadowGooglePlayServicesUtil.install();
        GpsTrackerActivity activity = open();
        RadioGroup interval = (RadioGroup) activity.findViewById(R.id.intervalRadioGroup);

        // Checking a radio button saves intervalInMinutes at once, without Start. While not
        // tracking, no restart toast appears.
        interval.check(R.id.i30);
        assertEquals(30, prefs.getInt("intervalInMinutes", 0));
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.user_needs_to_restart_tracking)));

        fillForm(activity, "den");
        tapTracking(activity);
        // With interval 30 already saved, Start shows hot_gps rather than cold_gps.
        assertEquals(activity.getString(R.string.hot_gps), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        interval.check(R.id.i1);
        assertEquals(1, prefs.getInt("intervalInMinutes", 0));
        // Changing the interval while tracking shows the restart toast.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.user_needs_to_restart_tracking)));
    }

    @Test
    public void infoButtonsShowDialogsAndToasts() {
        GpsTrackerActivity activity = open();
        int no = DialogInterface.BUTTON_NEGATIVE;
        // On each info dialog, the negative button only shows a toast.
        assertEquals("Awesome!", answerInfo(activity, R.id.dd_button, R.string.ddInfo_dialogBox, no));
        assertEquals("Flight crews appreciate the info!", answerInfo(activity, R.id.ifc_button, R.string.ifcInfo_dialogBox, no));
        assertEquals("You may only receive Pickup Requests AFTER you tap Start!",
                answerInfo(activity, R.id.nd_button, R.string.ndInfo_dialogBox, no));
        assertEquals("It's optional! You may leave that field blank.",
                answerInfo(activity, R.id.lat_button, R.string.latInfo_dialogBox, no));
    }

    @Test
    public void showLastLocationNeedsAFixAndGoogleMaps() {
        GpsTrackerActivity activity = open();
        int show = DialogInterface.BUTTON_POSITIVE;
        // firstTimeGettingPosition is still true, so the positive button opens no map and only
        // asks for Start.
        assertEquals("Tap Start to record an initial location.",
                answerInfo(activity, R.id.lat_button, R.string.latInfo_dialogBox, show));

        prefs.edit().putBoolean("firstTimeGettingPosition", false)
                .putFloat("previousLatitude", 40.5f).putFloat("previousLongitude", -105.25f).apply();
        // Nothing handles geo view intents yet, so the screen asks for the maps app.
        assertEquals("Please install Google Maps!", answerInfo(activity, R.id.lat_button, R.string.latInfo_dialogBox, show));

        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(maps);
        // Registering a geo ACTION_VIEW filter for that component lets the screen's intent
        // resolve.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(maps, geo);
        answerInfo(activity, R.id.lat_button, R.string.latInfo_dialogBox, show);
        // The query pins the stored coordinates with a label whose spaces are encoded as plus
        // signs.
        assertEquals("geo:0,0?q=40.5,-105.25(Your+Last+Crew+Car+Location)",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
