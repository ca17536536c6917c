/*
 * Compares a server timestamp with the device clock and records in TimeChangeCheck whether they
 * differ by more than the configured maximum offset. The result sets serverTimeDiff, can clear
 * timeChanged, and is saved by update(). Any exception is logged under "TimeChangeCheck" and not
 * rethrown.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.FeatureServerTimeMaxOffset
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.time.TimeChangeCheck
import moai.feature.Features
import kotlin.math.abs

object ServerTimeCheckAction : (Long) -> Unit {
    override fun invoke(serverTime: Long) {
        try {
            val type = "TimeChangeCheck"
            // Device time is taken in seconds, so serverTime and maxOffset are compared in seconds
            // too.
            val currentTime = System.currentTimeMillis() / 1000
            // A serverTime of zero or below skips the whole check and leaves TimeChangeCheck
            // untouched.
            if (serverTime > 0) {
                val maxOffset = Features.get(FeatureServerTimeMaxOffset::class.java) as Int?
                // A max offset of 0 disables the check
                val isServerTimeOffsetTooLarge = (maxOffset == null || maxOffset != 0) && abs(currentTime - serverTime) > maxOffset!!
                if (isServerTimeOffsetTooLarge) {
                    val log = "serverTimeOffsetTooLarge serverTimeStamp:$serverTime currentTime:$currentTime maxOffset:$maxOffset"
                    WRLog.log(4, type, log)
                }

                val timeCheck = TimeChangeCheck
                timeCheck.time.serverTimeDiff = isServerTimeOffsetTooLarge
                // timeChanged stays true only if it was already true and the offset is too large;
                // otherwise it is cleared.
                timeCheck.time.timeChanged = timeCheck.time.timeChanged and isServerTimeOffsetTooLarge
                timeCheck.time.update()
            }
        } catch (e: Exception) {
            WRLog.log(4, "TimeChangeCheck", "check serverTime fail", e)
        }
    }
}
