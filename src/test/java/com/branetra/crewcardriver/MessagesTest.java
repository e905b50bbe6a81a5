/*
 * Robolectric tests that reach the secondary screens through the tracking screen's options menu.
 * choose finds AppCompat's action-bar toolbar, performs the menu item by id and returns the intent
 * the activity started. openFromMenu checks that the intent targets the expected class and builds
 * that screen from it. row renders one list row and reads its six text views in layout order.
 * Messages are pushed before the Messages screen opens, since that screen reads them only when it
 * is created.
 */
package com.branetra.crewcardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** Picks a menu item from the action bar, where AppCompat keeps the options menu. */
    private static Intent choose(GpsTrackerActivity activity, int item) {
        // Idling first lets the options menu be built into the toolbar.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(item, 0);
        // Returns null when the item started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T openFromMenu(GpsTrackerActivity activity, int item, Class<T> screen) {
        Intent intent = choose(activity, item);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String[] row(ListAdapter adapter, int position) {
        // A null convertView forces a fresh row inflation, and a throwaway ListView serves as its
        // parent.
        View row = adapter.getView(position, null, new ListView(RuntimeEnvironment.getApplication()));
        String[] texts = new String[6];
        int[] ids = {R.id.msgTypeListView, R.id.fromIDListView, R.id.sentListView,
                R.id.messageListView, R.id.extraListView, R.id.linkListView};
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    @Test
    public void messagesScreenShowsEachKeptMessage() {
        GpsTrackerActivity activity = GpsTrackerActivityTest.open();
        // appID is read after the screen opens, and substring below needs at least eight
        // characters.
        String appID = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.branetra.crewcardriver.prefs", Context.MODE_PRIVATE).getString("appID", "");
        PushTest.push("Pickup Request", "123", "Two crew at door 5");
        PushTest.push("From Developer", "The developer", "Thanks for driving!");

        MainActivity messages = openFromMenu(activity, R.id.messages_activity, MainActivity.class);

        ListAdapter adapter = ((ListView) messages.findViewById(R.id.messagesListView)).getAdapter();
        // Two pushes give two rows, in the order they were kept.
        assertEquals(2, adapter.getCount());
        // A pickup row is decorated: its fromID gets a Flight prefix, its sent time becomes a
        // relative phrase, and a map link is built from the pushed coordinates.
        String[] pickup = {"Pickup Request", "Flight 123", "Sent seconds ago!", "Two crew at door 5",
                "See where the request was made...", "google.com/maps/search/39.85%2C-104.67"};
        String[] developer = {"From Developer", "The developer", "Sent today!", "Thanks for driving!",
                "14" + appID.substring(0, 8), "http://app-site.example/driver"};
        assertEquals(Arrays.asList(pickup), Arrays.asList(row(adapter, 0)));
        assertEquals(Arrays.asList(developer), Arrays.asList(row(adapter, 1)));
    }

    @Test
    public void aboutAndChangelogOpenFromTheMenu() {
        GpsTrackerActivity activity = GpsTrackerActivityTest.open();

        AboutActivity about = openFromMenu(activity, R.id.about_activity, AboutActivity.class);
        // The About layout is a single TextView, the first child of the content root.
        String text = ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(text.contains("Version 1.4"));
        assertTrue(text.contains("support@appmaker.example"));

        // The changelog item opens a browser view intent instead of a screen inside the app.
        Intent changelog = choose(activity, R.id.changelog_url);
        assertEquals(Intent.ACTION_VIEW, changelog.getAction());
        assertEquals("http://drivers.example/changelog", changelog.getDataString());
    }
}
