/*
 * Launches MainActivity twice under Robolectric and reads the shadow AlarmManager to check that
 * the launches leave exactly one repeating alarm. That alarm must wake the device daily from 10
 * o'clock and broadcast to AlarmReceiver, which the manifest must declare.
 */
package com.dravera.celebrationflutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchSchedulesOneDailyAlarmForTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The second launch must not add a second alarm.
        Robolectric.buildActivity(MainActivity.class).setup();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // The first trigger falls at 10 o'clock yesterday, already past, so the day is compared by
        // DAY_OF_YEAR against yesterday.
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), trigger.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, trigger.get(Calendar.HOUR_OF_DAY));

        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        // Exactly one manifest-declared receiver must match, or the broadcast would reach nothing.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(intent, 0).size());
    }
}
