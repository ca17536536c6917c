/*
 * Measures app startup stages in wall-clock milliseconds and logs them through ELog.
 * applicationBeginCreate sets both time marks. applicationCreateFinish and fragmentResumeFinish
 * each measure from the shared recordTime mark and then move it forward, so the fragment figure
 * covers only the time after application creation. onActivityBackgroundVisible measures from
 * wakeTime instead, giving the whole launch. Each measuring method does its work at most once per
 * process, because its flag is never cleared.
 */
package com.tencent.calvaza.performance

import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.easylog.ELog
import java.util.concurrent.TimeUnit

@StabilityInferred(parameters = 0)
object LaunchPerformance {
    const val TAG = "LaunchPerformance"
    const val applicationCreateTime = "NewApplicationCreateTime"
    const val fragmentCreateTime = "fragmentCreateTime"
    const val launchTime = "NewLaunchTime"

    /**
     * Set when the object is first accessed, so if applicationBeginCreate is never called, the
     * whole launch is counted from first access.
     */
    private var wakeTime = System.currentTimeMillis()
    private var recordTime = wakeTime
    private var applicationPerformanceLogged = false
    private var launchPerformanceLogged = false
    private var fragmentPerformanceLogged = false

    fun applicationBeginCreate() {
        recordTime = System.currentTimeMillis()
        wakeTime = recordTime
        ELog.log(Log.INFO, TAG, "applicationBeginCreate")
    }

    fun applicationCreateFinish() {
        // Later calls do nothing, even though they still pay for the flag check.
        if (!applicationPerformanceLogged) {
            applicationPerformanceLogged = true
            val now = System.currentTimeMillis()
            val firstStageCost = (now - recordTime).toInt()
            val myTimeOut = TimeUnit.SECONDS.toMillis(10)
            // Only costs strictly between 0 and 10 000 ms are logged. For example, begin at t=1000
            // and finish at t=1350 logs 350ms, and recordTime becomes 1350 for the fragment stage.
            if (firstStageCost > 0 && firstStageCost < myTimeOut) {
                ELog.log(Log.INFO, TAG, "application create cost:${firstStageCost}ms")
            }
            recordTime = now
        }
    }

    fun fragmentResumeFinish(fragmentName: String) {
        if (!fragmentPerformanceLogged) {
            fragmentPerformanceLogged = true
            val now = System.currentTimeMillis()
            val firstFragCost = (now - recordTime).toInt()
            val myTimeOut = TimeUnit.SECONDS.toMillis(10)
            if (firstFragCost > 0 && firstFragCost < myTimeOut) {
                ELog.log(Log.INFO, TAG, "fragment create cost:${firstFragCost}ms")
            }
            recordTime = now
        }
    }

    fun onActivityBackgroundVisible() {
        if (!launchPerformanceLogged) {
            launchPerformanceLogged = true
            // Counted from wakeTime, not recordTime. With begin at 1000 and this call at 2100, it
            // logs 1100ms no matter which stages ran in between.
            val launchCost = (System.currentTimeMillis() - wakeTime).toInt()
            val myTimeOut = TimeUnit.SECONDS.toMillis(10)
            if (launchCost > 0 && launchCost < myTimeOut) {
                ELog.log(Log.INFO, TAG, "app whole launch cost:${launchCost}ms")
            }
        }
    }

}
