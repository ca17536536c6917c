/*
 * Holds what getCurrentSystemInfo returns. Every field defaults to an empty string, and toString
 * prints all five.
 */
package com.tencent.calvaza.eink.sfbd.system

data class SystemInfo(
        val stringInfo: String = "",
        val sn: String = "",
        val vcom: String = "",
        val waveform: String = "",
        val mac: String = ""
) {
    override fun toString(): String = "SystemInfo(stringInfo=$stringInfo, sn=$sn, vcom=$vcom, waveform=$waveform, mac=$mac)"
}
