// Stand-in for the performance monitor's ILooperDispatchListener (the maker's SDK, not served).
package com.tencent.rmonitor.common.looper

interface ILooperDispatchListener {
    fun isOpen(): Boolean
    fun onDispatchStart(msg: String, startNanos: Long)
    fun onDispatchEnd(msg: String, endNanos: Long, durationNanos: Long)
}
