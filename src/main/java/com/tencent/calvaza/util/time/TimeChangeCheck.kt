/*
 * Detects manual changes to the device wall clock and unusual time-zone switches, and keeps its
 * results in a persisted KVUseTime record. recordCurrentTime compares how far the wall clock and
 * the boot-relative elapsed clock have moved since the last saved pair of readings. When they
 * disagree by 10 seconds or more it may set timeChanged; in the reboot case and when no mismatch
 * is found, the current pair becomes the new baseline. checkTimeZone runs as part of
 * recordCurrentTime's log message, so each recording also refreshes the time-zone state.
 */
package com.tencent.calvaza.util.time

import android.os.SystemClock
import android.util.Log
import com.tencent.calvaza.kvDomain.generate.KVUseTime
import com.tencent.calvaza.reportservice.domain.Hour
import com.tencent.calvaza.util.WRLog
import kotlin.math.abs

object TimeChangeCheck {

    val time = KVUseTime()
    /**
     * One hour in milliseconds (3,600,000), compared against differences of
     * System.currentTimeMillis.
     */
    private const val TIME_ZONE_CHANGE_MIN_GAP = 1000 * 60 * 60
    /**
     * Three days in milliseconds (259,200,000), which still fits in an Int.
     */
    private const val TIME_ZONE_TRUST_MIN_GAP = 1000 * 60 * 60 * 24 * 3
    fun recordCurrentTime() {
        var resetTime = true
        // Both readings are in whole seconds so the two clocks can be subtracted directly.
        val currentTime = System.currentTimeMillis()/1000
        val currentBootTime = SystemClock.elapsedRealtime()/1000
        // A zero in either saved field means no baseline exists yet, so the first call only
        // records the current readings.
        if(time.lastBootTime != 0L && time.lastWakeTime != 0L) {
            // Elapsed-clock advance minus wall-clock advance; for example, boot +100 s with wall
            // +100 s gives 0, while boot +100 s with the clock set back an hour (wall −3500 s)
            // gives 3600.
            val gap = (currentBootTime - time.lastBootTime) - (currentTime - time.lastWakeTime)
            if (abs(gap) >= 10) { // 时间有稍微变化一点就不行的话，有限制。
                // The elapsed clock restarts from zero on reboot, so a boot time no larger than
                // the saved one combined with a wall clock that did not go back is logged as a
                // reboot, and the baseline is reset.
                if (currentBootTime <= time.lastBootTime) {
                    // bootTime变小了
                    if (currentTime >= time.lastWakeTime) {
                        WRLog.timeLine(Log.INFO, "TimeChangeCheck", "reboot phone")
                        // 重启手机
                    } else {
                        time.timeChanged = true
                        time.update()
                        WRLog.timeLine(Log.INFO, "TimeChangeCheck", "time changed to prev")
                        // 时间被调整到之前了
                        resetTime = false
                    }
                } else {
                    // The baseline is kept so that later calls keep measuring against the readings
                    // from before the jump.
                    resetTime = false
                    // bootTime变大了
                    if ((currentBootTime - time.lastBootTime) - (currentTime - time.lastWakeTime) < 0) {
                        WRLog.timeLine(Log.INFO, "TimeChangeCheck", "time changed to after")
                        // 时间被调整到之后了
                    } else {
                        // A gap of 10 or more here means the wall clock advanced at least 10 s
                        // less than the elapsed clock.
                        time.timeChanged = true
                        time.update()
                        WRLog.timeLine(Log.INFO, "TimeChangeCheck", "time changed to prev")
                        // 时间被调整到之前了
                    }

                }

            }
        }
        if(resetTime){
            time.lastBootTime = currentBootTime
            time.lastWakeTime = currentTime

            // On a reset, timeChanged is copied from serverTimeDiff rather than cleared to false.
            time.timeChanged = time.serverTimeDiff
            time.update()
        }

        WRLog.timeLine(Log.INFO, "TimeChangeCheck","currentTime:"+currentTime +
                " currentBootTime:"+currentBootTime +
                " resetTime:"+resetTime+
                " checkTimeZone:"+ checkTimeZone())

    }

    fun checkTimeZone(): Boolean {
        val lastTimeZone = time.lastTimeZone
        val timeZone = Hour.generateCurrentTimeZone()
        val currentTime = System.currentTimeMillis()
        if (timeZone != lastTimeZone) {
            WRLog.timeLine(Log.INFO, "TimeChangeCheck",
                            "timeZone change lastTimeZone:" + lastTimeZone + " timeZone:" + timeZone)
            // A new zone is flagged as unusual when the previous recorded change happened less
            // than an hour ago.
            time.timeZoneUnUsualChanged = (currentTime - time.lastTimeZoneChangeTime <
                    TIME_ZONE_CHANGE_MIN_GAP)
            time.lastTimeZone = timeZone
            // The change time is stamped only when a previous zone was stored, so recording the
            // very first zone does not count as a change.
            if (lastTimeZone != null && lastTimeZone.length != 0) {
                time.lastTimeZoneChangeTime = currentTime
            }
        } else {
            // Once set, the flag is only re-evaluated, and stays on until three days have passed
            // since the last change.
            if (time.timeZoneUnUsualChanged) {
                time.timeZoneUnUsualChanged =
                        (currentTime - time.lastTimeZoneChangeTime < TIME_ZONE_TRUST_MIN_GAP)
            }
        }
        time.update()
        return time.timeZoneUnUsualChanged
    }
}
