/*
 * Keeps push registration alive with a chain of one-shot wake-up alarms: each delivery
 * re-registers push with PushManager and schedules the next alarm 10 minutes later. The
 * PendingIntent of the pending alarm is kept in a static field so it can be cancelled.
 */
package com.tencent.calvaza.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.calvaza.util.WRLog;

public class AlarmBroadCast extends BroadcastReceiver {
    private static final String TAG = "AlarmBroadCast";

    /**
     * 2 * 5 * 60 * 1000 ms = 600000 ms, that is 10 minutes, measured on the elapsed-realtime
     * clock.
     */
    private static final int ALARM_INTERVAL = 2 * 5 * 60 * 1000;

    private static PendingIntent mPushAlarmIntent = null;

    @Override
    public void onReceive(Context context, Intent interalIntent) {
        PushManager.getInstance().register(context.getApplicationContext(), PushService.StartFrom.ALARM);
        // Cancelling first drops the stored intent before a fresh one is scheduled, so the chain
        // continues with a single alarm.
        unregisterAlarm(context);
        registerAlarm(context, ALARM_INTERVAL);
    }

    static void register(Context context) {
        WRLog.log(Log.INFO, TAG, "AlarmBroadCast register alarm");
        registerAlarm(context, ALARM_INTERVAL);
    }

    static void unregister(Context context) {
        WRLog.log(Log.INFO, TAG, "AlarmBroadCast unregister alarm");
        unregisterAlarm(context);
    }

    public static void registerAlarm(Context context, int interval) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmBroadCast.class);
        mPushAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        long triggerAtTime = SystemClock.elapsedRealtime() + interval;
        // setExactAndAllowWhileIdle lets the alarm fire during Doze on Android 6.0 and later,
        // setExact avoids the batching that set applies from Android 4.4, and plain set is used on
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mPushAlarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mPushAlarmIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mPushAlarmIntent);
        }
    }

    private static void unregisterAlarm(Context context) {
        // Only the intent stored by this process is cancelled; when the field is null nothing
        // happens.
        if (mPushAlarmIntent != null) {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(mPushAlarmIntent);
            mPushAlarmIntent = null;
        }
    }

}
