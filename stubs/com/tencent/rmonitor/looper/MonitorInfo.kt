// Stand-in for the performance monitor's MonitorInfo (the maker's SDK, not served): one slow message: its thread,
// when it ran, how long (ms) and the stacks sampled while it ran.
package com.tencent.rmonitor.looper

class MonitorInfo(@JvmField val threadName: String) {
    @JvmField var lastStackRequestTime: Long = 0L
    @JvmField var duration: Long = 0L
    @JvmField val stacks: MutableList<Array<StackTraceElement>> = ArrayList()
}
