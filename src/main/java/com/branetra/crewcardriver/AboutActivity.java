/*
 * Shows a static About screen: onCreate only inflates activity_about, so every word the driver
 * sees lives in that layout and its strings.
 */
package com.branetra.crewcardriver;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Says what the app does, its version and where to write for support.
 */
@SuppressWarnings("deprecation")
public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
