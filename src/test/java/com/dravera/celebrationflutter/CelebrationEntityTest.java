/*
 * Checks which single date CelebrationEntity.getDate returns once Gson has filled it from a JSON
 * object, both for a repeating date and for a one-off list of dates.
 */
package com.dravera.celebrationflutter;

import static com.dravera.celebrationflutter.AlarmReceiverTest.atHourInDays;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

public class CelebrationEntityTest {
    private static final long HOUR = 3600 * 1000L;

    /**
     * Arrays.toString already gives a JSON array such as [1, 2]; description is left out of the
     * object.
     */
    private static long nextDate(boolean repetitive, long... dates) {
        String json = "{\"title\":\"T\",\"date\":" + Arrays.toString(dates) + ",\"repetitive\":" + repetitive + "}";
        return new Gson().fromJson(json, CelebrationEntity.class).getDate();
    }

    private static long shiftYears(long date, int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + years);
        return calendar.getTimeInMillis();
    }

    @Test
    public void repetitiveTakesThisYearsDateOrNextYears() {
        long upcoming = atHourInDays(10, 12);
        // A date four years back whose day is still 10 days ahead this year maps to this year's
        // instant.
        assertEquals(upcoming, nextDate(true, shiftYears(upcoming, -4)));

        long passed = atHourInDays(-10, 12);
        // Ten days past means this year's occurrence is gone, so next year's same day and hour is
        // expected.
        assertEquals(shiftYears(passed, 1), nextDate(true, shiftYears(passed, -4)));
    }

    @Test
    public void listTakesTheFirstDateAfterThisMomentYesterdayElseTheLast() {
        long now = System.currentTimeMillis();
        // The cutoff is now minus 24 hours, so -72h is skipped and -12h wins over the later +120h.
        assertEquals(now - 12 * HOUR, nextDate(false, now - 72 * HOUR, now - 12 * HOUR, now + 120 * HOUR));
        // Both dates fall before the cutoff, so the last one, -72h, is returned.
        assertEquals(now - 72 * HOUR, nextDate(false, now - 720 * HOUR, now - 72 * HOUR));
    }
}
