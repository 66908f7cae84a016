/*
 * Schedules and cancels broadcasts to AlarmReceiver through the system AlarmManager, with the
 * alarm id as the PendingIntent request code, so each id has one pending broadcast. The static
 * helpers write and read the extras: hour "H", minute "M", id "ID" and, for weekly alarms only,
 * weekday "W". A missing "W" reads back as Integer.MIN_VALUE, which AlarmReceiver uses to tell
 * daily alarms from weekly ones. initAlarm must run before the instance methods, which take their
 * Context and AlarmManager from the stored activity. Both set methods move a past start time into
 * the future and then call setClock.
 */
package com.melnovo.morning.lib.alarmclock.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class AlarmMgr
{
    public static int getIdForIntent(Intent intent)
    {
        return intent.getIntExtra("ID", -1);
    }

    /**
     * A missing "W" yields the same Integer.MIN_VALUE marker that setAlarmIntentExtra uses to
     * leave it out, so a daily alarm reads back as non-weekly.
     */
    public static int getWeekForIntent(Intent intent)
    {
        return intent.getIntExtra("W", Integer.MIN_VALUE);
    }

    public static int getHourForIntent(Intent intent)
    {
        return intent.getIntExtra("H", 0);
    }

    public static int getMinuteForIntent(Intent intent)
    {
        return intent.getIntExtra("M", 0);
    }

    /**
     * Builds an explicit broadcast intent for AlarmReceiver; callers pair it with the same id as
     * request code.
     */
    public static Intent setAlarmIntentExtra(Context context, int week, int hour, int minute, int id)
    {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Integer.MIN_VALUE marks a non-weekly alarm
        if (week != Integer.MIN_VALUE)
        {
            intent.putExtra("W", week);
        }

        intent.putExtra("H", hour);
        intent.putExtra("M", minute);
        intent.putExtra("ID", id);
        return intent;
    }

    public static Intent setOtherAlarmIntentExtra(Context context, int hour, int minute, int id)
    {
        return setAlarmIntentExtra(context, Integer.MIN_VALUE, hour, minute, id);
    }

    private Activity mActivity;

    /**
     * Call this first: cancelAlarm, setAlarm and setOtherAlarm all read their context and system
     * service from this activity.
     */
    public void initAlarm(Activity activity)
    {
        mActivity = activity;
    }

    public void cancelAlarm(int id)
    {
        Context context = mActivity.getApplicationContext();
        // PendingIntent matching ignores extras, so a bare intent to AlarmReceiver with the same
        // request code finds the one made by setAlarm or setOtherAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, AlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) this.mActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    public void setAlarm(int year, int month, int day, int hour, int minute, int id)
    {
        Calendar calendar = Calendar.getInstance();
        // The month argument is 1-based, while Calendar months start at 0.
        calendar.set(year, month - 1, day, hour, minute, 0);
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(System.currentTimeMillis());

        // Steps a week at a time until the moment is after now, keeping the weekday: a Monday
        // 07:00 target when it is already Monday 08:00 moves to the next Monday 07:00.
        while (calendar.compareTo(calNow) <= 0)
        {
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        }

        Context context = this.mActivity.getApplicationContext();
        // Weekday, hour and minute are read after the shift and stored so AlarmReceiver can re-arm
        // the same slot.
        int weekData = calendar.get(Calendar.DAY_OF_WEEK);
        int hourData = calendar.get(Calendar.HOUR_OF_DAY);
        int minuteData = calendar.get(Calendar.MINUTE);
        Intent intent = setAlarmIntentExtra(context, weekData, hourData, minuteData, id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager alarmManager = (AlarmManager) this.mActivity.getSystemService(Context.ALARM_SERVICE);
        long alarmTime = calendar.getTimeInMillis();
        setClock(alarmManager, alarmTime, pendingIntent);
    }

    public void setOtherAlarm(int year, int month, int day, int hour, int minute, int id)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, 0);
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(System.currentTimeMillis());

        // Steps a day at a time, so a time already past today fires tomorrow.
        while (calendar.compareTo(calNow) <= 0)
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Context context = this.mActivity.getApplicationContext();
        int hourData = calendar.get(Calendar.HOUR_OF_DAY);
        int minuteData = calendar.get(Calendar.MINUTE);
        // No weekday is stored, which marks the alarm as daily for AlarmReceiver.
        Intent intent = setOtherAlarmIntentExtra(context, hourData, minuteData, id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager alarmManager = (AlarmManager) this.mActivity.getSystemService(Context.ALARM_SERVICE);
        long alarmTime = calendar.getTimeInMillis();
        AlarmMgr.setClock(alarmManager, alarmTime, pendingIntent);
    }

    public static void setClock(AlarmManager alarmManager, long alarmTime, PendingIntent pendingIntent)
    {
        // From API 21, setAlarmClock marks this as a user-visible alarm clock. A null show intent
        // attaches no screen to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime, null), pendingIntent);
        }
        else
        {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
    }
}
