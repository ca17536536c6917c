// Stand-in for the performance monitor's LooperReport (the maker's SDK, not served): nothing is uploaded here; a
// slow message is written to the log with its first sampled stack.
package com.tencent.rmonitor.looper

import com.tencent.rmonitor.common.logger.Logger

object LooperReport {
    private const val TAG = "RMonitor_looper_Report"

    fun gotoReport(monitorInfo: MonitorInfo) {
        val top = monitorInfo.stacks.firstOrNull()?.take(8)?.joinToString("\n  at ") ?: ""
        Logger.w(TAG, "lag on [" + monitorInfo.threadName + "] " + monitorInfo.duration + "ms" +
            if (top.isEmpty()) "" else "\n  at ")
    }
}
