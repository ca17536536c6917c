// Stand-in for the performance monitor's IMonitorCallback (the maker's SDK, not served): told when a slow
// message's stacks are collected.
package com.tencent.rmonitor.looper.listener

import com.tencent.rmonitor.looper.MonitorInfo

interface IMonitorCallback {
    fun isOpen(): Boolean = true
    fun onAfterStack(monitorInfo: MonitorInfo?)
}
