/*
 * Robolectric tests that feed the alarm receiver simulated fixes and check what it stores and
 * uploads. tick sets a fix on the shadow LocationManager and sends one explicit broadcast, so each
 * call is exactly one alarm tick. The upload test runs a local JDK HttpServer and waits on a queue
 * for the request the receiver sends from its background thread. Preferences start empty in every
 * test, so minTic is at its default of 30 with interval 1, and the first tick acts.
 */
package com.branetra.crewcardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackerAlarmReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("com.branetra.crewcardriver.prefs", Context.MODE_PRIVATE);

    /** Gives the framework's LocationManager a fix, then delivers one alarm tick to the receiver. */
    private void tick(double latitude, double longitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation makes this fix the one getLastKnownLocation returns for its provider.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The intent is addressed explicitly to the receiver class, just as the alarm's
        // PendingIntent is.
        context.sendBroadcast(new Intent(context, GpsTrackerAlarmReceiver.class));
        // Idling delivers the broadcast so onReceive has finished; the upload thread may still be
        // running.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tickRecordsTheFixAndSendsItToTheUploadWebsite() throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        // Port 0 picks a free port, which is read back below to build the upload address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                // The queue hands the method and body from the server's thread to the test thread.
                received.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
                // A length of -1 means no response body; the receiver only reads the status code.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            prefs.edit().putString("defaultUploadWebsite", "http://127.0.0.1:" + server.getAddress().getPort() + "/update")
                    .putString("driverName", "DEN-Marriott-Van-2").putString("crewInfoName", "303 555")
                    .putString("appID", "app-1").putString("sessionID", "session-1").putString("pushID", "push-1")
                    .putString("accuracySetting", "300").apply();

            // This is the session's first fix, so the body reports totalDistanceInMeters as 0.0.
            tick(39.85, -104.67, 20);

            // The body fixes the field order and shows the space in crewInfoName sent as %20. poll
            // waits up to ten seconds because the upload runs on its own thread.
            assertEquals("POST latitude=39.85&longitude=-104.67&accuracy=20.0&totalDistanceInMeters=0.0"
                    + "&driverName=DEN-Marriott-Van-2&crewInfoName=303%20555&appID=app-1&sessionID=session-1&pushID=push-1",
                    received.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        // Coordinates are stored as floats, so they are compared exactly with float literals.
        assertEquals(39.85f, prefs.getFloat("previousLatitude", 0), 0);
        assertEquals(-104.67f, prefs.getFloat("previousLongitude", 0), 0);
        assertFalse(prefs.getBoolean("firstTimeGettingPosition", true));
        // The tick acted, so the counter restarted at 1.
        assertEquals(1, prefs.getInt("minTic", 0));
    }

    @Test
    public void ticksActOnceEveryInterval() {
        // With interval 30, minTic 29 is below 30, so the first tick only counts up to 30 and
        // records nothing.
        prefs.edit().putInt("intervalInMinutes", 30).putInt("minTic", 29).apply();
        tick(39.85, -104.67, 20);
        assertTrue(prefs.getBoolean("firstTimeGettingPosition", true));
        assertEquals(30, prefs.getInt("minTic", 0));

        // minTic 30 is not below 30, so this tick acts and restarts the count at 1.
        tick(39.85, -104.67, 20);
        assertFalse(prefs.getBoolean("firstTimeGettingPosition", true));
        assertEquals(1, prefs.getInt("minTic", 0));
    }

    @Test
    public void inaccurateFixIsSkipped() {
        prefs.edit().putString("accuracySetting", "100").apply();
        // A 150 m fix is worse than the 100 m limit, so nothing is stored.
        tick(39.85, -104.67, 150);
        assertTrue(prefs.getBoolean("firstTimeGettingPosition", true));
        assertFalse(prefs.contains("previousLatitude"));
    }

    @Test
    public void onlyAFixAfterTheSessionsFirstAddsItsDistance() {
        // A distance and a previous point are left over, but firstTimeGettingPosition is unset, so
        // the first fix must not add the step from (10, 10).
        prefs.edit().putString("accuracySetting", "300").putFloat("totalDistanceInMeters", 500)
                .putFloat("previousLatitude", 10).putFloat("previousLongitude", 10).apply();
        tick(39.85, -104.67, 20);
        assertEquals(500f, prefs.getFloat("totalDistanceInMeters", 0), 0);

        tick(39.86, -104.67, 20);
        float[] meters = new float[1];
        // The previous point was stored as floats, so the expected step is measured from the float
        // values, with a one-meter tolerance.
        Location.distanceBetween(39.85f, -104.67f, 39.86, -104.67, meters);
        assertEquals(500 + meters[0], prefs.getFloat("totalDistanceInMeters", 0), 1);
    }
}
