// Stand-in for the performance monitor's LooperPluginConfig (the maker's SDK, not served): the main-thread lag
// plugin's settings (id 102).
package com.tencent.rmonitor.base.config.data

class LooperPluginConfig : RPluginConfig(102, "looper_stack") {
    @JvmField var quickTraceRatio: Float = 0f
    @JvmField var threshold: Long = 200L
}
