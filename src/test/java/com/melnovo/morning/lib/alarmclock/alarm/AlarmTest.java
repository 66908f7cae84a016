/*
 * Checks the alarm clock through the shadow AlarmManager: when setAlarm schedules, what firing an
 * alarm does in background and foreground, and how alarms re-arm and cancel. Times are rebuilt
 * with at, which clears seconds but not milliseconds, so assertRingsAt allows up to a second of
 * difference. fire always triggers the earliest pending alarm and then idles so the receiver's
 * posted work runs. The request code of the alarm that opened the app is read once through
 * getAlarmRequestCode, which returns -1 afterwards.
 */
package com.melnovo.morning.lib.alarmclock.alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.melnovo.morning.GameTestBase;
import com.melnovo.morning.MainGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends GameTestBase {
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** When the alarm set for hour:minute should ring: that time, days after today. */
    private static long at(int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        // Milliseconds are left as they are, so the result can differ from the ring time by up to
        // 999 ms.
        day.set(Calendar.SECOND, 0);
        return day.getTimeInMillis();
    }

    private static void assertRingsAt(long expected, ShadowAlarmManager.ScheduledAlarm alarm) {
        assertTrue(expected + " vs " + alarm.getTriggerAtMs(), Math.abs(alarm.getTriggerAtMs() - expected) < 1000);
    }

    private void fire() {
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
    }

    @Test
    public void alarmInBackgroundTellsTheGameAndLaunchesTheApp() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.HOUR_OF_DAY, 2);
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        activity.setAlarm(hour, minute, 0, 0, 0, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The expected time is two hours from now with seconds and milliseconds removed.
        assertRingsAt(now.getTimeInMillis() - now.get(Calendar.SECOND) * 1000L - now.get(Calendar.MILLISECOND), alarm);

        // The activity is paused and stopped so the alarm fires while it is in the background.
        // Only then does the game get HandleAlarm and the app get relaunched.
        controller.pause().stop();
        fire();
        assertEquals("[requestCode=7]", messages("HandleAlarm").toString());
        assertRingsAt(at(1, hour, minute), alarms().peekNextScheduledAlarm());
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainGameActivity.class.getName(), launch.getComponent().getClassName());
        // The launch intent is delivered to the existing activity. Its alarm code is read once,
        // and the next read returns -1.
        controller.newIntent(launch).restart().resume();
        assertEquals(7, activity.getAlarmRequestCode());
        assertEquals(-1, activity.getAlarmRequestCode());

        activity.setAlarm(hour, minute, 0, 0, 0, 8);
        activity.cancelAlarm(7);
        activity.cancelAlarm(8);
        // Canceling both codes must leave nothing scheduled.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void alarmInFrontRearmsForTomorrow() {
        // Fired while the activity is in front, the alarm neither messages the game nor starts an
        // activity, but still re-arms for the same time tomorrow.
        activity.setAlarm(6, 30, 0, 3, 3, 5);
        fire();
        assertTrue(messages("HandleAlarm").isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertRingsAt(at(1, 6, 30), alarms().peekNextScheduledAlarm());

        // a weekly alarm on today's weekday rings again a week later
        activity.cancelAlarm(5);
        Calendar day = Calendar.getInstance();
        AlarmMgr weekly = new AlarmMgr();
        weekly.initAlarm(activity);
        // The month is passed as Calendar's 0-based month plus one, with today's date. Firing this
        // alarm must re-arm it seven days ahead.
        weekly.setAlarm(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 6, 30, 6);
        fire();
        assertRingsAt(at(7, 6, 30), alarms().peekNextScheduledAlarm());
    }

    @Test
    public void alarmTimePastTodayRollsToTheNextDay() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        // The current minute has already begun and the seconds are zeroed, so that time is not in
        // the future. The test expects this alarm one day ahead and the second one two days ahead.
        activity.setAlarm(hour, minute, 0, 0, 0, 1);
        activity.setAlarm(hour, minute, 0, 2, 2, 2);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(2, set.size());
        assertRingsAt(at(1, hour, minute), set.get(0));
        assertRingsAt(at(2, hour, minute), set.get(1));
    }

    @Test
    public void alarmIdOfTheLaunchIsReadOnce() {
        // This replaces the activity built by the base class with one launched with extra ID=4.
        // The code is checked only after StartInitSDK.
        controller = Robolectric.buildActivity(MainGameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainGameActivity.class).putExtra("ID", 4)).setup();
        activity = controller.get();
        activity.StartInitSDK();
        idle();
        assertEquals(4, activity.getAlarmRequestCode());
        assertEquals(-1, activity.getAlarmRequestCode());
    }
}
