// Stand-in for the performance monitor's WorkThreadLagConfig (the maker's SDK, not served): the work-thread lag
// plugin's settings (id 158), one entry a thread name.
package com.tencent.rmonitor.base.config.data

class WorkThreadLagConfig : RPluginConfig(158, "work_thread_lag") {
    class ConfigForSingleThread(@JvmField val threadName: String) {
        @JvmField var sampleRatio: Float = 1f
        @JvmField var eventSampleRatio: Float = 1f
        @JvmField var lagThreshold: Long = 200L
        @JvmField var stackInterval: Long = 52L
        @JvmField var maxStackDuration: Long = 10_000L
    }

    private val threads = java.util.concurrent.ConcurrentHashMap<String, ConfigForSingleThread>()

    fun putConfigForSingleThread(config: ConfigForSingleThread) {
        threads[config.threadName] = config
    }

    fun getConfigForSingleThread(threadName: String?): ConfigForSingleThread? =
        if (threadName == null) null else threads[threadName]
}
