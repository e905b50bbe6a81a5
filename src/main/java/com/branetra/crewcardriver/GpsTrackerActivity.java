/*
 * Collects a driver's shift details, checks them and saves them to a private SharedPreferences
 * file, then switches a tracking session on or off. The tracking button calls trackLocation. That
 * method checks the fields through saveUserSettings and textFieldsAreEmptyOrHaveSpaces, then
 * checks Google Play Services. It either starts a repeating alarm broadcast to
 * GpsTrackerAlarmReceiver with an ongoing notification, or cancels the alarm and posts a shift
 * summary. The currentlyTracking field mirrors the stored "currentlyTracking" flag and sets the
 * button's look, and onResume reloads every field from storage. Four info buttons open dialogs;
 * one can show the last stored location on a map.
 */
package com.branetra.crewcardriver;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The view fields and the timer are static, so every instance shares them and the most recent
 * onCreate rebinds them to its own layout.
 */
@SuppressWarnings("deprecation")
public class GpsTrackerActivity extends ActionBarActivity {

    private static final String TAG = "GpsTrackerActivity";
    /**
     * The start and end notifications both use this id, so the end-of-shift summary replaces the
     * ongoing notification in place.
     */
    public static final int  NOTIFICATION_ID = 1;

    /**
     * Resource default shown in the website field when no website has been saved yet.
     */
    private String defaultUploadWebsite;
    private String backupUploadWebsite;
    protected static EditText txtWebsite;
    private static EditText txtCityName;
    private static EditText txtHotelName;
    private static EditText txtAirportName;
    private static EditText txtCarName;
    private static EditText txtCrewInfo;
    private static EditText numMeters;
    private static Button trackingButton;
    private RadioGroup intervalRadioGroup;
    /**
     * Only displayUserSettings updates this field; trackLocation and the notification methods read
     * the interval from preferences into locals.
     */
    private int intervalInMinutes = 1;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Intent gpsTrackerIntent;
    /**
     * Decides whether the tracking button stops or starts a session; it is kept equal to the
     * stored "currentlyTracking" flag.
     */
    private boolean currentlyTracking;
    GoogleCloudMessaging gcm;
    /**
     * Drives the repeated showing of the start toast for about 15 seconds after Start.
     */
    static CountDownTimer timer = null;
    /**
     * Reset to 0 on Start and re-read from preferences when the shift summary is built.
     */
    public int sessionPickups;
    /**
     * Shared between trackLocation and the timer callbacks, which show and cancel this same toast
     * instance.
     */
    Toast toast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or every lookup below would return null.
        setContentView(R.layout.activity_gpstracker);
        defaultUploadWebsite = getString(R.string.default_upload_website);
        backupUploadWebsite = getString(R.string.backup_upload_website);
        txtWebsite = (EditText) findViewById(R.id.txtWebsite);
        txtCityName = (EditText) findViewById(R.id.txtCityName);
        // The hotel field is bound to the txtUserName view, and its text is stored under the
        // "userName" key.
        txtHotelName = (EditText) findViewById(R.id.txtUserName);
        txtAirportName = (EditText) findViewById(R.id.txtAirportName);
        txtCarName = (EditText) findViewById(R.id.txtCarName);
        txtCrewInfo = (EditText) findViewById(R.id.txtCrewInfo);
        numMeters = (EditText) findViewById(R.id.numMeters);

        intervalRadioGroup = (RadioGroup) findViewById(R.id.intervalRadioGroup);
        // Shows a Done action on the soft keyboard for each field, so the keyboard closes instead
        // of moving to the next field.
        txtCityName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtHotelName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtAirportName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtCarName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtCrewInfo.setImeOptions(EditorInfo.IME_ACTION_DONE);
        numMeters.setImeOptions(EditorInfo.IME_ACTION_DONE);
        trackingButton = (Button) findViewById(R.id.trackingButton);
        final Button dd_btn = (Button) findViewById(R.id.dd_button);
        final Button ifc_btn = (Button) findViewById(R.id.ifc_button);
        final Button lat_btn = (Button) findViewById(R.id.lat_button);
        final Button nd_btn = (Button) findViewById(R.id.nd_button);

        // The same file name literal is repeated in every method here, so all copies must change
        // together.
        SharedPreferences sharedPreferences = getSharedPreferences("com.branetra.crewcardriver.prefs", MODE_PRIVATE);
        // Reading the stored flag lets the button state survive the activity being destroyed and
        // recreated during a session.
        currentlyTracking = sharedPreferences.getBoolean("currentlyTracking", false);
        // Falls back to 7 when the key is absent; starting a session writes 0.
        sessionPickups = sharedPreferences.getInt("sessionPickups", 7);


        // If the user's first time running this application then a few things must be done.
        boolean firstTimeLoadindApp = sharedPreferences.getBoolean("firstTimeLoadindApp", true);
        // Runs once per install: it clears the flag, generates a random appID and starts push
        // registration. trackLocation registers again at Start if no pushID is stored.
        if (firstTimeLoadindApp) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("firstTimeLoadindApp", false);
            editor.putString("appID", UUID.randomUUID().toString());
            // apply writes to disk in the background, but the in-memory values change at once, so
            // later reads in this process see them.
            editor.apply();

            // register device with the server and get the push id.
            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            // perform the registration
            new RegisterApp(getApplicationContext(), gcm).execute();
        }

        // Each change of selection persists the interval at once, separately from the full save
        // done at Start.
        intervalRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                saveInterval();
            }
        });

        // All start and stop work goes through trackLocation.
        trackingButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                trackLocation(v);
            }
        });

        //Check to see if one or both of the location providers are enabled.
        checkIfGPSIsOn();

        // Each info button only opens its dialog; none of them changes stored settings.
        dd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ddInfoMessage();
            }
        });

        ifc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ifcInfoMessage();
            }
        });

        lat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latInfoMessage();
            }
        });

        nd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndInfoMessage();
            }
        });
    }


    /**
     * Writes the interval for the checked radio button. If no button or an unknown id is checked,
     * the key is left unchanged. A running alarm is not rescheduled, which is why the user is told
     * to restart tracking.
     */
    private void saveInterval() {

        // If the user needs to restart the tracking service from the GPS Tracker page to accept the change then notify them.
        if (currentlyTracking) {
            Toast bread = Toast.makeText(getApplicationContext(), R.string.user_needs_to_restart_tracking, Toast.LENGTH_LONG);
            bread.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
            bread.show();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("com.branetra.crewcardriver.prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches no case, so
        // the apply below commits an empty edit.
        switch (intervalRadioGroup.getCheckedRadioButtonId()) {
            case R.id.i1:
                editor.putInt("intervalInMinutes", 1);
                break;
            case R.id.i30:
                editor.putInt("intervalInMinutes", 30);
                break;
        }

        editor.apply();
   }

    /**
     * Keeps the alarm objects in fields. The broadcast PendingIntent uses request code 0 and no
     * flags, which cancelAlarmManager must reproduce.
     */
    private void startAlarmManager() {
        Log.d(TAG, "startAlarmManager");
        Context context = getBaseContext();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        gpsTrackerIntent = new Intent(context, GpsTrackerAlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, gpsTrackerIntent,0);

        // Start the alarm now and keep repeating it every 1 minute.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                60 * 1000, pendingIntent);
    }

    /**
     * Builds a matching PendingIntent (same receiver, request code 0) instead of using the fields,
     * so cancelling also works in a recreated activity whose fields are null.
     */
    private void cancelAlarmManager() {
        Log.d(TAG, "cancelAlarmManager");
        Context context = getBaseContext();
        Intent gpsTrackerIntent = new Intent(context, GpsTrackerAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, gpsTrackerIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Start and Stop both pass validation first. If a field is invalid or Play Services is
     * missing, a toast shows and neither the state nor the alarm changes.
     */
    protected void trackLocation(View v) {

        SharedPreferences sharedPreferences = getSharedPreferences("com.branetra.crewcardriver.prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // saveUserSettings writes the user's inputs before the start/stop branch runs, so the
        // interval read below is the one just chosen.
        if (saveUserSettings()) {
            // Check Google Play Services
            if (checkIfGooglePlayEnabled()) {
                // Stop cancels the alarm first, then posts the summary notification, then clears
                // the session id.
                if (currentlyTracking) {
                    // tracking was on. User hit Stop. Shutoff and clean up.
                    cancelAlarmManager();
                    cancelAllNotifications();
                    currentlyTracking = false;
                    editor.putBoolean("currentlyTracking", false);
                    editor.putString("sessionID", "");
                    editor.putInt("minTic", 30);
                } else {
                    // tracking is off. User hit Start. Turn on all things necessary.
                    startAlarmManager();
                    trackingStartedNotification();
                    currentlyTracking = true;
                    editor.putBoolean("currentlyTracking", true);
                    // Start resets the distance total and marks that no position has been recorded
                    // yet; showLastLocation reads this flag to decide whether a location exists.
                    editor.putFloat("totalDistanceInMeters", 0);
                    editor.putBoolean("firstTimeGettingPosition", true);
                    // Each Start gets a new random session id, and Stop clears it to an empty
                    // string.
                    editor.putString("sessionID", UUID.randomUUID().toString());

                    // make sure we have a valid push id on the server. If not get one.
                    String pushID = sharedPreferences.getString("pushID", "");
                    // An empty pushID means registration has not stored an id yet, so registration
                    // is run again before the session begins.
                    if ("".equals(pushID)) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                        // perform the registration
                        new RegisterApp(getApplicationContext(), gcm).execute();
                    }

                    // Initialize the sessionPickups to zero and save them to to sharedPreferences
                    sessionPickups = 0;
                    editor.putInt("sessionPickups", sessionPickups);

                    // A custom TextView gives the toast its own size and colours, because setView
                    // replaces the default toast layout.
                    toast = new Toast(this);

                    TextView view = new TextView(this);
                    view.setTextSize(18);
                    view.setPadding(5, 5, 5, 5);
                    view.setTextColor(Color.CYAN);
                    view.setBackgroundColor(Color.DKGRAY);

                    // The value written by saveUserSettings' apply is already visible in memory
                    // here. A stored value other than 1 or 30 leaves the toast text empty.
                    int intervalInMinutes = sharedPreferences.getInt("intervalInMinutes", 1);

                    switch (intervalInMinutes) {
                        case 1:
                            //tracking ON: Cold GPS
                            view.setText(R.string.cold_gps);

                            break;
                        case 30:
                            //tracking ON: Hot GPS
                            view.setText(R.string.hot_gps);

                            break;
                    }

                    toast.setGravity(Gravity.TOP, 0, 150);
                    toast.setView(view);

                    // A 15 000 ms countdown with 1000 ms ticks calls onTick about fifteen times.
                    // Re-showing the same toast on each tick keeps it visible for about 15 s, and
                    // onFinish removes it.
                    timer = new CountDownTimer(15000, 1000)
                    {
                        public void onTick(long millisUntilFinished)
                        {
                            toast.show();
                        }
                        public void onFinish()
                        {
                            toast.cancel();
                        }
                    }.start();
                }

                // One apply commits every edit from either branch. The button is then redrawn from
                // the updated currentlyTracking.
                editor.apply();
                setTrackingButtonState();
            }
        }
    }

    // Checks that there are no empty city, hotel, airport or crew info fields
    private boolean saveUserSettings() {

        // Returns true only when validation passes and the settings were queued for saving.
        boolean returnBoolean = true;


        // On failure, textFieldsAreEmptyOrHaveSpaces has already shown the reason, so nothing is
        // written.
        if (textFieldsAreEmptyOrHaveSpaces()) {
            returnBoolean = false;
        }
        else {

            SharedPreferences sharedPreferences = getSharedPreferences("com.branetra.crewcardriver.prefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // get the user inputs.
            switch (intervalRadioGroup.getCheckedRadioButtonId()) {
                case R.id.i1:
                    editor.putInt("intervalInMinutes", 1);
                    break;
                case R.id.i30:
                    editor.putInt("intervalInMinutes", 30);
                    break;
            }

            // City and hotel are stored as typed (trimmed); only the derived driverName uses the
            // cleaned-up form.
            editor.putString("cityName", txtCityName.getText().toString().trim());
            editor.putString("userName", txtHotelName.getText().toString().trim());

            // Remove City name from Hotel name if the user entered it by mistake.
            String cityName = txtCityName.getText().toString().trim().toLowerCase();
            String hotelName = txtHotelName.getText().toString().trim().toLowerCase();
            hotelName = hotelName.replaceFirst(Pattern.quote(cityName), "");
            hotelName = hotelName.trim();
            StringBuilder hotelWithOutCity = new StringBuilder(hotelName);


            editor.putString("carName", txtCarName.getText().toString().trim());
            String carName = txtCarName.getText().toString().trim();

            // Append the car name to the hotel name.
            String nameHotel = hotelWithOutCity + " " + carName;


            // Capitalize the first character of each word and join the words with hyphens
            StringBuilder result = new StringBuilder(nameHotel.length());
            // split on one whitespace character turns runs of spaces into empty tokens, which are
            // skipped. Example: "marriott  van 2" becomes "Marriott-Van-2". Only each word's first
            // letter is raised; the rest stays lowercase from the hotel step.
            String[] words = nameHotel.split("\\s");
            for(int i=0,l=words.length;i< l;++i) {
                if(words[i].isEmpty()) continue;
                if(result.length()>0) result.append("-");
                result.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
            }

            // Now we append the airport name with the hotel name.
            editor.putString("airportName", txtAirportName.getText().toString().trim());
            String nameAirport = txtAirportName.getText().toString().trim();
            String nameAIR = nameAirport.toUpperCase();
            // Example: airport "den" becomes "DEN", giving driverName "DEN-Marriott-Van-2".
            String nameDriverSavedInSharedPrefs = ""+nameAIR+"-"+result;
            editor.putString("driverName", nameDriverSavedInSharedPrefs);


            // Whatever the website field holds is stored, with no format check.
            editor.putString("defaultUploadWebsite", txtWebsite.getText().toString().trim());
            editor.putString("crewInfoName", txtCrewInfo.getText().toString().trim());

            // A blank accuracy becomes "300". Validation has already rejected one- and
            // two-character values, and the setting is stored as a string, not parsed.
            String setAccuracy = numMeters.getText().toString().trim();
            if (setAccuracy.isEmpty()) {
                editor.putString("accuracySetting", "300");
            }
            else {
                editor.putString("accuracySetting", numMeters.getText().toString().trim());
            }



            // save all user data to the device.
            editor.apply();
        }
        return returnBoolean;
    }


    /**
     * Returns true when a field fails. Each failure shows its own toast, so true means "stop" and
     * false means "all fields pass".
     */
    private boolean textFieldsAreEmptyOrHaveSpaces() {
        // Shows a message and returns true if a field is too short; nothing is saved then.
        String tempCityName = txtCityName.getText().toString().trim();
        String tempHotelName = txtHotelName.getText().toString().trim();
        String tempAirportName = txtAirportName.getText().toString().trim();
        String tempCrewInfo = txtCrewInfo.getText().toString().trim();
        String tempAccuracySetting = numMeters.getText().toString().trim();

        boolean returnBoolean = true;



        // Checks run in this order and stop at the first failure, so only one toast shows. Minimum
        // trimmed lengths are city 2, hotel 2, airport 3 and crew info 5. The car name is
        // not checked.
        if (tempCityName.length() <2) {
            Toast bread = Toast.makeText(this, R.string.city_empty, Toast.LENGTH_LONG);
            bread.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
            bread.show();
        }

        else if (tempHotelName.length() <2) {
            Toast bread = Toast.makeText(this, R.string.hotel_empty, Toast.LENGTH_LONG);
            bread.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
            bread.show();
        }

        else if (tempAirportName.length() <3) {
            Toast bread = Toast.makeText(this, R.string.airport_empty, Toast.LENGTH_LONG);
            bread.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
            bread.show();
        }

        else if (tempCrewInfo.length() <5) {
            Toast bread = Toast.makeText(this, R.string.crewInfo_empty, Toast.LENGTH_LONG);
            bread.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
            bread.show();
        }

        else if ((tempAccuracySetting.length() > 0) && (tempAccuracySetting.length() < 3)) {
            Toast bread = Toast.makeText(this, R.string.accuracy_range, Toast.LENGTH_LONG);
            bread.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
            bread.show();
        }

        else {
            // Reached only when every earlier check passed.
            returnBoolean = false;
        }
        return returnBoolean;
    }



    /**
     * Splits on a single space, and split drops trailing empty strings. So "abc " gives ["abc"]
     * and returns false, while " abc" gives ["", "abc"] and returns true.
     */
    private boolean hasSpaces(String value) {
        String[] stringArray = value.split(" ");
        if (stringArray.length > 1)
            return true;
        else
            return false;
    }



    /**
     * Reloads the fields from the keys saveUserSettings writes, so any unsaved edits are replaced
     * by stored values. The derived driverName is not shown.
     */
    private void displayUserSettings() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.branetra.crewcardriver.prefs", MODE_PRIVATE);

        intervalInMinutes = sharedPreferences.getInt("intervalInMinutes", 1);
        // Calling check on a different button fires the change listener, which runs saveInterval
        // and may show the restart toast during a session. Stored values other than 1 or 30 leave
        // the selection as it is.
        switch (intervalInMinutes) {
            case 1:
                intervalRadioGroup.check(R.id.i1);
                break;
            case 30:
                intervalRadioGroup.check(R.id.i30);
                break;
        }

        // The resource default is used only until a website has been saved.
        txtWebsite.setText(sharedPreferences.getString("defaultUploadWebsite", defaultUploadWebsite));
        txtCityName.setText(sharedPreferences.getString("cityName", ""));
        txtHotelName.setText(sharedPreferences.getString("userName", ""));
        txtAirportName.setText(sharedPreferences.getString("airportName", ""));
        txtCarName.setText(sharedPreferences.getString("carName", ""));
        txtCrewInfo.setText(sharedPreferences.getString("crewInfoName", ""));
        numMeters.setText(sharedPreferences.getString("accuracySetting", ""));

    }

    // Check the device to make sure it has the Google Play Services APK. If
    // it doesn't, show a toast notifying the user about the issue.
    private boolean checkIfGooglePlayEnabled() {

        boolean returnBoolean = true;
        // Any result other than SUCCESS counts as unavailable, including statuses the user could
        // resolve by updating.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
                != ConnectionResult.SUCCESS) {
            Log.e(TAG, "unable to connect to google play services.");

            Toast bread = Toast.makeText(getApplicationContext(), R.string.google_play_services_unavailable, Toast.LENGTH_LONG);
            bread.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
            bread.show();

            returnBoolean = false;
        }
        return returnBoolean;
    }
    
    
    /**
     * Shows the dialog if either the GPS or the network provider is off, so both must be on to
     * avoid it. It runs only from onCreate, and ignoring it does not block tracking.
     */
    private void checkIfGPSIsOn() {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps_enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = service.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

        if ((!gps_enabled) || (!network_enabled)) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a positive button is attached, so the settings screen opens only from
                    // that button.
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //Show the location settings screen so the user can enable it now
                            Toast.makeText(GpsTrackerActivity.this, "Turn ON and use High accuracy mode!", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            break;
                    }
                }
            };
            new AlertDialog.Builder(this).setMessage(R.string.location_services).setPositiveButton("Go to Location Settings...", dialogClickListener).show();
        }
    }


    /**
     * Only the background, text and colour change; the click handler stays the same, and
     * trackLocation decides start or stop from currentlyTracking.
     */
    private void setTrackingButtonState()
    {
        if (currentlyTracking) {
            trackingButton.setBackgroundResource(R.drawable.green_tracking_button);
            trackingButton.setTextColor(Color.WHITE);
            trackingButton.setText(R.string.tracking_is_on);
        }
        else {
            trackingButton.setBackgroundResource(R.drawable.red_tracking_button);
            trackingButton.setTextColor(Color.WHITE);
            trackingButton.setText(R.string.tracking_is_off);
        }
    }

    
    /**
     * Runs after onCreate and on every return to the activity, so the fields and button always
     * reflect storage when shown.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        displayUserSettings();
        setTrackingButtonState();
    }



    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Only a negative button is attached, so the listener gets BUTTON_NEGATIVE, which shows a
     * centred toast.
     */
    public void ddInfoMessage() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Toast.makeText(GpsTrackerActivity.this, "Display feedback message here", Toast.LENGTH_LONG);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        Toast bread = Toast.makeText(GpsTrackerActivity.this, "Awesome!", Toast.LENGTH_LONG);
                        bread.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
                        bread.show();
                        break;
                }
            }
        };

        new AlertDialog.Builder(this).setMessage(R.string.ddInfo_dialogBox).setNegativeButton("Got it", dialogClickListener).show();
    }

    /**
     * Only a negative button is attached here too, so the toast under BUTTON_NEGATIVE is the one
     * the user sees.
     */
    public void ifcInfoMessage() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Toast.makeText(GpsTrackerActivity.this, "Display feedback message here", Toast.LENGTH_LONG).show();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        Toast bread = Toast.makeText(GpsTrackerActivity.this, "Flight crews appreciate the info!", Toast.LENGTH_LONG);
                        bread.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
                        bread.show();
                        break;
                }
            }
        };

        new AlertDialog.Builder(this).setMessage(R.string.ifcInfo_dialogBox).setNegativeButton("Sounds good", dialogClickListener).show();
    }

    public void latInfoMessage() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        showLastLocation();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        Toast bagel = Toast.makeText(GpsTrackerActivity.this, "It's optional! You may leave that field blank.", Toast.LENGTH_LONG);
                        bagel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
                        bagel.show();
                        break;
                }
            }
        };

        // This is the one info dialog with both buttons; positive opens the last location and
        // negative shows a toast.
        new AlertDialog.Builder(this).setMessage(R.string.latInfo_dialogBox).setPositiveButton("Show Last Location", dialogClickListener).setNegativeButton("OK", dialogClickListener).show();
    }

    /**
     * Only a negative button is attached, so tapping it always shows the reminder that requests
     * arrive only after Start.
     */
    public void ndInfoMessage() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Toast.makeText(GpsTrackerActivity.this, "Display feedback message here", Toast.LENGTH_LONG);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        Toast bread = Toast.makeText(GpsTrackerActivity.this, "You may only receive Pickup Requests AFTER you tap Start!", Toast.LENGTH_LONG);
                        bread.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
                        bread.show();
                        break;
                }
            }
        };

        new AlertDialog.Builder(this).setMessage(R.string.ndInfo_dialogBox).setNegativeButton("Understood", dialogClickListener).show();
    }

    /**
     * The stored flag is true until a position has been recorded, and Start sets it back to true,
     * so the prompt appears until a location is saved in the current session.
     */
    private void showLastLocation() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.branetra.crewcardriver.prefs", MODE_PRIVATE);
        boolean firstTimeGettingPosition = sharedPreferences.getBoolean("firstTimeGettingPosition", true);
        if (firstTimeGettingPosition) {
            Toast bread = Toast.makeText(this, "Tap Start to record an initial location.", Toast.LENGTH_LONG);
            bread.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
            bread.show();
        }
        else {
            // If either coordinate key is missing, the float defaults to 0.
            float preLat = sharedPreferences.getFloat("previousLatitude", 0);
            float preLon = sharedPreferences.getFloat("previousLongitude", 0);
            String latStr = Float.toString(preLat);
            String lonStr = Float.toString(preLon);
            // In a geo URI with a q query, the map drops a pin at the given lat,lon and shows the
            // text in parentheses as its label. The 0,0 prefix is ignored when q holds
            // coordinates.
            String geo = "geo:0,0?q="+latStr+","+lonStr+"(Your+Last+Crew+Car+Location)";
            Uri gmmIntentUri = Uri.parse(geo);

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // The intent is limited to the maps app's package. resolveActivity returns null when
            // that app is not installed, which avoids an ActivityNotFoundException.
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }
            else {
                Toast.makeText(this, "Please install Google Maps!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts an ongoing notification the user cannot swipe away. Its chronometer shows the time
     * since the post, and tapping it reopens this activity.
     */
    public void trackingStartedNotification() {

            // Creates an explicit intent for an Activity in your app
            Intent mIntent = new Intent(this, GpsTrackerActivity.class);

            // Request code 0 with no flags; an existing matching PendingIntent is reused.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, mIntent, 0);
        
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this);

            builder.setSmallIcon(R.drawable.crewcar);

            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(false);
            builder.setOngoing(true);

            builder.setUsesChronometer(true);
        
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher));

        SharedPreferences sharedPreferences = getSharedPreferences("com.branetra.crewcardriver.prefs", MODE_PRIVATE);
        int intervalInMinutes = sharedPreferences.getInt("intervalInMinutes", 1);

        // The text follows the stored interval. If it is neither 1 nor 30, no ticker, title or
        // text is set.
        switch (intervalInMinutes) {
            case 1:
                builder.setTicker("Driving shift started.");
                builder.setContentTitle("Driving shift is ongoing.");
                builder.setContentText("Tracking on. Watch for Pickup Requests!");
                builder.setSubText("Tap the Stop button to end driving shift.");
                break;
            case 30:
                builder.setTicker("Crew Car shift started.");
                builder.setContentTitle("Crew Car shift is ongoing.");
                builder.setContentText("You may now receive Pickup Requests!");
                builder.setSubText("Tap the Stop button to stop Pickup Requests.");
                break;
        }

            // Gets an instance of the NotificationManager service
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());          
    }


    /**
     * Removes every notification this app has posted, then posts the end-of-shift summary under
     * the same id. The summary is not ongoing, so the user can dismiss it.
     */
    public void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        //Set Session Pickups in Notification
        SharedPreferences sharedPreferences = getSharedPreferences("com.branetra.crewcardriver.prefs", MODE_PRIVATE);
        // Read from preferences with a default of 0, and stored in the field as well.
        sessionPickups = sharedPreferences.getInt("sessionPickups", 0);

        NotificationCompat.Builder mbuilder =
                new NotificationCompat.Builder(this);

        mbuilder.setSmallIcon(R.drawable.crewcar);

        mbuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher));

        int intervalInMinutes = sharedPreferences.getInt("intervalInMinutes", 1);

        switch (intervalInMinutes) {
            case 1:
                mbuilder.setTicker("Driving shift stopped.");
                mbuilder.setContentTitle("Driving shift has ended.");
                break;
            case 30:
                mbuilder.setTicker("Crew Car shift stopped.");
                mbuilder.setContentTitle("Crew Car shift has ended.");
                break;
        }

        // Only the count 1 gets the singular wording. Example: 3 gives "You've had 3 Pickup
        // Requests during", which the subtext completes.
        if (sessionPickups==1) {
            mbuilder.setContentText("You've had only 1 Pickup Request during");
        }
        else {
            mbuilder.setContentText("You've had "+(sessionPickups)+" Pickup Requests during");
        }
        mbuilder.setSubText("that shift! Tracking is now Off.");

        // notificationID allows you to update the notification later on.
        NotificationManager notMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notMan.notify(NOTIFICATION_ID, mbuilder.build());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu4gpstracker, menu);
        return true;
    }

    /**
     * Each if is tested on its own, and each started screen uses FLAG_ACTIVITY_NO_HISTORY so it
     * leaves the back stack when the user navigates away. The superclass is always called
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        if (id == R.id.messages_activity) {
            Intent intentMessagesActivity = new Intent(this, MainActivity.class);
            intentMessagesActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intentMessagesActivity);
        }

        if (id == R.id.about_activity) {
            Intent intentAboutActivity = new Intent(this, AboutActivity.class);
            intentAboutActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intentAboutActivity);
        }

        if (id == R.id.changelog_url) {
            // Opens an external page in whatever app handles ACTION_VIEW for that URI.
            Intent intentChangelogUrl = new Intent(Intent.ACTION_VIEW,Uri.parse("http://drivers.example/changelog"));
            intentChangelogUrl.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intentChangelogUrl);
        }
        return super.onOptionsItemSelected(item);
    }
}
