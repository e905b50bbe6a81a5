/*
 * Plain JUnit tests of ItemObject's display text. Each test builds an item whose sent time is a
 * given number of minutes before now, formatted in America/Chicago time. It then checks the
 * relative phrase from getSent and the flight label from getFromID.
 */
package com.branetra.crewcardriver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ItemObjectTest {

    private static ItemObject sentMinutesAgo(String msgType, String fromID, long minutes) {
        SimpleDateFormat chicago = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        chicago.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        // Negative minutes give a time in the future.
        String sent = chicago.format(new Date(System.currentTimeMillis() - minutes * 60 * 1000));
        return new ItemObject(msgType, fromID, sent, "hello", "1", "2", null, null, "0123456789");
    }

    @Test
    public void pickupRequestsCountAllElapsedMinutes() {
        assertEquals("a minute ago!", sentMinutesAgo("Pickup Request", "123", 1).getSent());
        assertEquals("125 minutes ago.", sentMinutesAgo("Pickup Request", "123", 125).getSent());
        // A future sent time still reads as seconds ago.
        assertEquals("seconds ago!", sentMinutesAgo("Pickup Request", "123", -2).getSent());
    }

    @Test
    public void notProvidedFlightsReadFlt() {
        // A pickup whose flight is "Not Provided" is labelled with a "Flt" prefix.
        assertEquals("Flt Not Provided", sentMinutesAgo("Pickup Request", "Not Provided", 0).getFromID());
    }

    @Test
    public void olderMessagesCountDaysAndThirtyDayMonths() {
        assertEquals("yesterday.", sentMinutesAgo("From Developer", "Dev", 36 * 60).getSent());
        // 59 days reads as last month and 60 days as 2 months, consistent with counting 30-day
        // months.
        assertEquals("last month.", sentMinutesAgo("About Messages", null, 59L * 24 * 60).getSent());
        assertEquals("2 months ago.", sentMinutesAgo("Download Update", null, 60L * 24 * 60).getSent());
    }
}
