/*
 * Schedules a roughly daily wake-up alarm that broadcasts to AlarmReceiver, registering it only if
 * no matching PendingIntent already exists. The first trigger time comes from getCalendar and is
 * 10:00 of the previous day, so it already lies in the past when the alarm is set.
 */
package com.dravera.celebrationflutter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmManagerController {

    /**
     * The same request code must be used by both getBroadcast calls, or the existence check would
     * never find the registered alarm.
     */
    private static final int ALARM_ID = 121312312;

    public static void startAlarmManager(final Context context) {
        Calendar calendar = getCalendar();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating anything, so repeated calls to
        // startAlarmManager leave an existing schedule untouched.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, ALARM_ID, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        if (alarmPendingIntent == null) {
            alarmPendingIntent = PendingIntent.getBroadcast(context, ALARM_ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Repeat daily, starting at 10:00 of the previous day
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, alarmPendingIntent);
        }
    }

    /**
     * Seconds and milliseconds keep their current values; for example, a call at 15:42:17 on 5 May
     * gives 4 May 10:00:17.
     */
    private static Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        return calendar;
    }
}
