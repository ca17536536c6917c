// Stand-in for the performance monitor's LooperStackProvider (the maker's SDK, not served).
package com.tencent.rmonitor.looper.provider

import com.tencent.rmonitor.looper.listener.IMonitorCallback

interface LooperStackProvider {
    fun prepare(thread: Thread, lagParam: LagParam, callback: IMonitorCallback): Boolean
    fun dispatchStart(startNanos: Long)
    fun dispatchEnd(endNanos: Long, durationNanos: Long)
    fun stop()
}
