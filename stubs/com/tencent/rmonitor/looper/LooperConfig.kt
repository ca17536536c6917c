// Stand-in for the performance monitor's LooperConfig (the maker's SDK, not served): whether a plugin may collect
// now: its settings exist and it is enabled.
package com.tencent.rmonitor.looper

import com.tencent.rmonitor.base.config.ConfigProxy

object LooperConfig {
    fun isCanCollect(pluginId: Int): Boolean = ConfigProxy.config.getPluginConfig(pluginId).config?.enabled == true
}
