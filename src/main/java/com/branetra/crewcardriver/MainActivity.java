/*
 * Builds the Messages list once, in onCreate. It parses the JSON array that GcmBroadcastReceiver
 * appends to, turns each entry into an ItemObject and hands the list to CustomAdapter. Messages
 * that arrive while the screen is open appear only when the screen is created again.
 */
package com.branetra.crewcardriver;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Messages screen: every message that GcmBroadcastReceiver kept, one row each.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends ActionBarActivity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences sharedPreferences = getSharedPreferences("com.branetra.crewcardriver.prefs", MODE_PRIVATE);
        // The install's appID is passed to every row; it is an empty string when none is stored.
        String did = sharedPreferences.getString("appID", "");
        List<ItemObject> messages = new ArrayList<ItemObject>();
        try {
            JSONArray kept = new JSONArray(sharedPreferences.getString("messages", "[]"));
            for (int i = 0; i < kept.length(); i++) {
                JSONObject m = kept.getJSONObject(i);
                // optString gives an empty string for a missing key, so incomplete entries still
                // become rows. The two null arguments are the same for every kept message.
                messages.add(new ItemObject(m.optString("msgType"), m.optString("fromID"), m.optString("sent"),
                        m.optString("message"), m.optString("lat"), m.optString("lon"), null, null, did));
            }
        } catch (JSONException e) {
            // If parsing fails partway, the rows already added are still shown; if the array
            // itself is unreadable, the list is empty.
            Log.e(TAG, "kept messages unreadable", e);
        }
        ((ListView) findViewById(R.id.messagesListView)).setAdapter(new CustomAdapter(this, messages));
    }
}
