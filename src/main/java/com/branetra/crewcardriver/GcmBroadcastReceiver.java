/*
 * Turns each pushed broadcast into three effects in one pass. It appends the extras as a JSON
 * object to the shared "messages" array that MainActivity reads. It adds one to sessionPickups for
 * a Pickup Request. It posts a notification that opens MainActivity. Both preference writes go
 * through one editor that is applied once, so the kept message and the pickup count are saved
 * together.
 */
package com.branetra.crewcardriver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pushed messages. Each is kept for the Messages screen, a Pickup Request counts toward
 * the shift's sessionPickups, and the driver is notified.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GcmBroadcastReceiver";
    // Differs from GpsTrackerActivity.NOTIFICATION_ID, so a message doesn't replace the tracking
    // notification.
    public static final int NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is the same preferences file the tracker and the Messages screen use, so these key
        // names must match theirs.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.branetra.crewcardriver.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String msgType = intent.getStringExtra("msgType");

        try {
            JSONObject message = new JSONObject();
            // Every extra is copied as a string. A missing extra is put as null, which makes
            // org.json drop the key, so MainActivity later reads it as an empty string.
            for (String name : new String[] {"msgType", "fromID", "sent", "message", "lat", "lon"}) {
                message.put(name, intent.getStringExtra(name));
            }
            // Reads the whole kept array, appends one object and writes the array back, so the
            // list only grows here. If the stored text is not valid JSON, this message is lost,
            // but the pickup count below still runs.
            editor.putString("messages", new JSONArray(sharedPreferences.getString("messages", "[]")).put(message).toString());
        } catch (JSONException e) {
            Log.e(TAG, "message not kept", e);
        }
        // The constant comes first so that a null msgType simply fails to match.
        if ("Pickup Request".equals(msgType)) {
            editor.putInt("sessionPickups", sharedPreferences.getInt("sessionPickups", 0) + 1);
        }
        editor.apply();

        // Tapping the notification opens the Messages screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.crewcar);
        builder.setContentTitle(msgType);
        builder.setContentText(intent.getStringExtra("message"));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed, so each new message replaces the previous message notification instead
        // of stacking.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
