// Stand-in for the performance monitor's IPluginStateListener (the maker's SDK, not served).
package com.tencent.rmonitor.base.plugin.listener

interface IPluginStateListener {
    fun onStartResult(pluginName: String, resultCode: Int, reason: String?)
    fun onStopResult(pluginName: String, resultCode: Int, reason: String?)
}
