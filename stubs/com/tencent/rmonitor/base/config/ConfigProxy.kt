// Stand-in for the performance monitor's ConfigProxy (the maker's SDK, not served): holds the plugins' settings
// locally (no config server); each plugin id has one holder whose config starts at its defaults.
package com.tencent.rmonitor.base.config

import com.tencent.rmonitor.base.config.data.LooperPluginConfig
import com.tencent.rmonitor.base.config.data.RPluginConfig
import com.tencent.rmonitor.base.config.data.WorkThreadLagConfig
import java.util.concurrent.ConcurrentHashMap

object ConfigProxy {
    class PluginConfigHolder(@JvmField var config: RPluginConfig?)

    class Config {
        private val plugins = ConcurrentHashMap<Int, PluginConfigHolder>()

        fun getPluginConfig(pluginId: Int): PluginConfigHolder =
            plugins.getOrPut(pluginId) {
                PluginConfigHolder(
                    when (pluginId) {
                        102 -> LooperPluginConfig()
                        158 -> WorkThreadLagConfig()
                        else -> null
                    }
                )
            }
    }

    @JvmStatic
    val config: Config = Config()
}
