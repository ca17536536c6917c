/*
 * Schedules a repeating wakeup alarm that fires about two seconds before each minute boundary.
 * Each time it is delivered, onReceive holds a short partial wake lock and notifies
 * WakeLockWatcher observers. registerAlarm and unregisterAlarm build an equal broadcast
 * PendingIntent (same target class, action and request code 110), so cancel matches what
 * setRepeating scheduled.
 */
package com.tencent.calvaza.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext
import java.util.Calendar
import java.util.Date
import moai.core.watcher.Watchers

class AlarmBroadcast : BroadcastReceiver() {

    companion object {
        private const val WakeAction = "startAlarm"
        private const val TAG = "AlarmBroadcast"

        private const val WakeTime = 4 // seconds

        /**
         * Milliseconds from now until the next minute starts, found by setting the calendar to
         * minute plus one with seconds and milliseconds zeroed; a lenient Calendar rolls minute 60
         * into the next hour. At 10:15:42.300 this gives 17700.
         */
        val deltaTimeToNextMinute: Long
            get() {
                val calendar = Calendar.getInstance()
                calendar.time = Date()
                calendar.set(calendar[Calendar.YEAR],
                        calendar[Calendar.MONTH],
                        calendar[Calendar.DAY_OF_MONTH],
                        calendar[Calendar.HOUR_OF_DAY],
                        calendar[Calendar.MINUTE] + 1,
                        0)
                calendar.set(Calendar.MILLISECOND, 0)
                return calendar.time.time - System.currentTimeMillis()
            }

        fun registerAlarm() {
            val module = ModuleContext
            val alarmMgr: AlarmManager? = module.app.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            val intent = Intent(module.app.context, AlarmBroadcast::class.java)
            intent.action = WakeAction
            val pendingIntent = PendingIntent.getBroadcast(module.app.context, 110, intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            // Aims two seconds before the minute. If under two seconds remain, the value goes
            // negative and moves to the following minute: 1500 - 2000 = -500 becomes 59500.
            var start: Long = deltaTimeToNextMinute - 2000
            if (start < 0) {
                start += 60 * 1000
            }
            // RTC_WAKEUP wakes the device, and the alarm repeats every 60000 ms. Setting it again
            // with an equal PendingIntent replaces the earlier alarm.
            alarmMgr?.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + start, 60 * 1000, pendingIntent)
        }

        fun unregisterAlarm() {
            val appModule = ModuleContext
            val alarmMgr: AlarmManager? = appModule.app.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            val intent = Intent(appModule.app.context, AlarmBroadcast::class.java)
            intent.action = WakeAction
            val pendingIntent = PendingIntent.getBroadcast(appModule.app.context, 110, intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            alarmMgr?.cancel(pendingIntent)
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        if (WakeAction == intent.action) {
            if (context != null) {
                val pm = ModuleContext.app.context.getSystemService(Context.POWER_SERVICE) as PowerManager
                val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "calvaza:Alarm")
                // The timeout releases the lock after four seconds without an explicit release.
                wl.acquire((WakeTime * 1000).toLong())
                ELog.log(Log.INFO, TAG, "device wakeup")
                Watchers.of(WakeLockWatcher::class.java).onDeviceWakeup()
            }
        }
    }
}
