// Stand-in for the performance monitor's ListenerManager (the maker's SDK, not served): the plugin-state
// listeners; a plugin's start or stop is passed on to each.
package com.tencent.rmonitor.base.plugin.listener

import java.util.concurrent.CopyOnWriteArrayList

object ListenerManager {
    class PluginStateListeners : IPluginStateListener {
        private val listeners = CopyOnWriteArrayList<IPluginStateListener>()

        fun addListener(listener: IPluginStateListener) { listeners.addIfAbsent(listener) }
        fun removeListener(listener: IPluginStateListener) { listeners.remove(listener) }

        override fun onStartResult(pluginName: String, resultCode: Int, reason: String?) {
            listeners.forEach { it.onStartResult(pluginName, resultCode, reason) }
        }

        override fun onStopResult(pluginName: String, resultCode: Int, reason: String?) {
            listeners.forEach { it.onStopResult(pluginName, resultCode, reason) }
        }
    }

    @JvmField
    val pluginStateListener = PluginStateListeners()
}
