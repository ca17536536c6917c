// Stand-in for the performance monitor's ReporterMachine (the maker's SDK, not served): runs report work on its
// own background thread.
package com.tencent.rmonitor.base.reporter

import java.util.concurrent.Executors

object ReporterMachine {
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "RMonitor_Reporter").apply { isDaemon = true } }

    @JvmStatic
    fun post(task: Runnable) {
        executor.execute(task)
    }
}
