// Stand-in for the performance monitor's RPluginConfig (the maker's SDK, not served): the settings of one
// monitor plugin, found by its id.
package com.tencent.rmonitor.base.config.data

open class RPluginConfig(@JvmField val pluginId: Int, @JvmField val pluginName: String) {
    @JvmField var enabled: Boolean = true
    @JvmField var sampleRatio: Float = 1f
}
