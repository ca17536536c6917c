// Stand-in for the performance monitor's WorkThreadMonitor (the maker's SDK, not served): the work-thread lag
// plugin ("work_thread_lag"); start and stop tell the plugin-state listeners.
package com.tencent.rmonitor.looper

import com.tencent.rmonitor.base.plugin.listener.ListenerManager

class WorkThreadMonitor private constructor() {
    @Volatile
    var isRunning: Boolean = false
        private set

    fun start() {
        isRunning = true
        ListenerManager.pluginStateListener.onStartResult(PLUGIN_NAME, 0, null)
    }

    fun stop() {
        isRunning = false
        ListenerManager.pluginStateListener.onStopResult(PLUGIN_NAME, 0, null)
    }

    companion object {
        const val PLUGIN_NAME = "work_thread_lag"
        private val monitor = WorkThreadMonitor()

        @JvmStatic
        fun getMonitor(): WorkThreadMonitor? = monitor
    }
}
