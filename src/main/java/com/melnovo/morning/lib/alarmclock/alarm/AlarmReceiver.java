/*
 * Reads the extras written by AlarmMgr.setAlarmIntentExtra and copies them into the next
 * PendingIntent. The id is reused as the request code, so AlarmMgr.cancelAlarm can still find the
 * re-armed alarm. When the game is not in front, the id is passed on through
 * GameUtil.sendMessageToUnity3D under the message name "HandleAlarm".
 */
package com.melnovo.morning.lib.alarmclock.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melnovo.morning.MainGameActivity;
import com.melnovo.morning.lib.utils.GameUtil;

import java.util.Calendar;

/**
 * Runs when an alarm fires. Weekly alarms are re-armed first, then the launcher activity is
 * started if the game is not in front; daily alarms are re-armed for tomorrow either way.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    private final String mActivityPath = "com.melnovo.morning.MainGameActivity";
    private final String mPackagePath = "com.melnovo.morning";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int weekData = AlarmMgr.getWeekForIntent(intent);

        if (weekData != Integer.MIN_VALUE)
        {
            setNextAlarm(context, intent);
        }

        Intent startActivityIntent = null;

        // When the game is already in front nothing is started.
        boolean bAppFgd = MainGameActivity.IsForeground();
        if (!bAppFgd)
        {
            PackageManager pm = context.getPackageManager();
            startActivityIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            // setFlags replaces any flags on the launch intent with SINGLE_TOP. NEW_TASK is then
            // added because the start comes from a receiver's Context, not from an activity.
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The alarm id goes out in two places: to GameUtil as a decimal string under
            // "requestCode", and into the launch intent as "ID". A missing id appears as -1.
            int requestCode = AlarmMgr.getIdForIntent(intent);
            startActivityIntent.putExtra("ID", AlarmMgr.getIdForIntent(intent));

            Bundle bundle = new Bundle();
            bundle.putString("requestCode", "" + requestCode);
            GameUtil.sendMessageToUnity3D("HandleAlarm", bundle);
        }

        if (startActivityIntent != null)
        {
            // A failed start is only logged, so the daily re-arm below still runs.
            try
            {
                context.startActivity(startActivityIntent);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

        // Only a daily alarm (no "W") is re-armed here; a weekly one was re-armed above.
        if (weekData == Integer.MIN_VALUE)
        {
            setNextOtherAlarm(context, intent);
        }
    }

    private void setNextAlarm(Context context, Intent intent)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int weekData = AlarmMgr.getWeekForIntent(intent);
        int hourData = AlarmMgr.getHourForIntent(intent);
        int minuteData = AlarmMgr.getMinuteForIntent(intent);
        int requestCode = AlarmMgr.getIdForIntent(intent);
        // DAY_OF_WEEK counts Sunday as 1 up to Saturday as 7. For a stored 2 (Monday): on a Monday
        // diff is 0 and the offset is 7; on a Tuesday diff is -1 and the offset is 6; on a Sunday
        // diff is 1 and the offset is 1.
        int diff = weekData - calendar.get(Calendar.DAY_OF_WEEK);
        int dayOffset = diff;

        // The next firing is on the stored weekday: seven days later when fired on that weekday,
        // or the coming one when delivered on a later weekday, e.g. just after midnight.
        if (diff <= 0)
        {
            dayOffset = diff + 7;
        }

        // Only the date is taken from now; hour, minute and second are then overwritten with the
        // stored time.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, hourData);
        calendar.set(Calendar.MINUTE, minuteData);
        calendar.set(Calendar.SECOND, 0);
        Intent next = AlarmMgr.setAlarmIntentExtra(context, weekData, hourData, minuteData, requestCode);
        PendingIntent nextIntent = PendingIntent.getBroadcast(context, requestCode, next, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long alarmTime = calendar.getTimeInMillis();
        AlarmMgr.setClock(alarmManager, alarmTime, nextIntent);
    }

    private void setNextOtherAlarm(Context context, Intent intent)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hourData = AlarmMgr.getHourForIntent(intent);
        int minuteData = AlarmMgr.getMinuteForIntent(intent);
        int requestCode = AlarmMgr.getIdForIntent(intent);
        // Counted from the date at delivery, not from the stored time.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hourData);
        calendar.set(Calendar.MINUTE, minuteData);
        calendar.set(Calendar.SECOND, 0);
        // Rebuilt without "W" so the next firing is again treated as daily.
        Intent next = AlarmMgr.setOtherAlarmIntentExtra(context, hourData, minuteData, requestCode);
        PendingIntent nextIntent = PendingIntent.getBroadcast(context, requestCode, next, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long alarmTime = calendar.getTimeInMillis();
        AlarmMgr.setClock(alarmManager, alarmTime, nextIntent);
    }
}
