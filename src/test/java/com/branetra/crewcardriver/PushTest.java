/*
 * Robolectric tests of push handling. push() plays the push service by sending the receive
 * broadcast and then running the main looper, so the app's receiver has stored the message and
 * posted its notification before any assertion runs. The tests open the activity, fill the form
 * and toggle tracking through GpsTrackerActivityTest's helpers. The pickup test needs its steps in
 * order: tracking starts before the push and stops after it, so the stop summary counts that
 * pickup. Results are read back from the app's SharedPreferences and from the shadowed
 * NotificationManager.
 */
package com.branetra.crewcardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads the app's stored appID, pushID and messages, so this file name must be the one the app
     * writes to.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("com.branetra.crewcardriver.prefs", Context.MODE_PRIVATE);

    /** Plays the push service's part: its broadcast, with the message's fields as extras. */
    static void push(String msgType, String fromID, String message) {
        // The sent extra is the current time as text in this pattern, in Chicago time rather than
        // the test machine's time zone.
        SimpleDateFormat chicago = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        chicago.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("msgType", msgType).putExtra("fromID", fromID).putExtra("sent", chicago.format(new Date()))
                .putExtra("message", message).putExtra("lat", "39.85").putExtra("lon", "-104.67"));
        // Runs the queued main-looper work so the receiver has handled the broadcast before push
        // returns; without it, the messages list and the notification would still be empty here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchRegistersAndStoresPushID() {
        GpsTrackerActivityTest.open();
        assertFalse(prefs.getString("appID", "").isEmpty());
        assertFalse(prefs.getString("pushID", "").isEmpty());
    }

    @Test
    public void pickupRequestIsKeptNotifiedAndCountedInStopSummary() throws Exception {
        // Each test starts with no Play services package, so this one installs it before it starts
        // tracking.
        ShadowGooglePlayServicesUtil.install();
        GpsTrackerActivity activity = GpsTrackerActivityTest.open();
        GpsTrackerActivityTest.fillForm(activity, "den");
        GpsTrackerActivityTest.tapTracking(activity);

        push("Pickup Request", "123", "Two crew at door 5");

        // The push is kept as the first object of the JSON array under messages. The "[]" default
        // makes a missing key fail at getJSONObject(0) instead of with a null.
        assertEquals("Pickup Request", new JSONArray(prefs.getString("messages", "[]")).getJSONObject(0).getString("msgType"));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts under its own NOTIFICATION_ID, which is a different ID from the
        // activity's summary notification read below.
        Notification pushed = shadowOf(notificationManager).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
        assertEquals("Two crew at door 5", pushed.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the push notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(pushed.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second tap stops tracking, and the summary is posted under
        // GpsTrackerActivity.NOTIFICATION_ID. With the one pickup, its text must equal this whole
        // string.
        GpsTrackerActivityTest.tapTracking(activity);
        assertEquals("You've had only 1 Pickup Request during", shadowOf(notificationManager)
                .getNotification(GpsTrackerActivity.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
    }
}
