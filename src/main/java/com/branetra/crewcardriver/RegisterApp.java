/*
 * Wraps the blocking push registration in an AsyncTask, so it runs on a background thread when the
 * task is executed. Only the success path writes pushID, so a failure leaves any earlier value
 * untouched.
 */
package com.branetra.crewcardriver;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers this install with the push service in the background and stores the id under pushID.
 * A failed registration leaves pushID empty, so the next Start tries again.
 */
public class RegisterApp extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "RegisterApp";
    /**
     * The context is held for the task's lifetime so it can read the sender id string and open the
     * preferences.
     */
    private Context context;
    private GoogleCloudMessaging gcm;

    public RegisterApp(Context context, GoogleCloudMessaging gcm) {
        this.context = context;
        this.gcm = gcm;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // register blocks on the network, which is why it sits in doInBackground. The sender
            // id comes from string resources.
            String pushID = gcm.register(context.getString(R.string.gcm_sender_id));
            context.getSharedPreferences("com.branetra.crewcardriver.prefs", Context.MODE_PRIVATE).edit()
                    .putString("pushID", pushID).apply();
        } catch (IOException e) {
            Log.e(TAG, "push registration failed", e);
        }
        return null;
    }
}
