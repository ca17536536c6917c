package com.tencent.calvaza.eink.sfb.wifi

import com.tencent.calvaza.eink.sfbd.wifi.BaseWifiHelper
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice

/**
 * The getters return the backing lists themselves, not copies, so callers see every later change
 * to them.
 */
abstract class WifiHelper : BaseWifiHelper {
    /** Property form of isWifiEnabled()/setWifiEnabled(). */
    var isWifiEnabled: Boolean
        @JvmName("isWifiEnabledValue") get() = isWifiEnabled()
        @JvmName("isWifiEnabledValue") set(value) = setWifiEnabled(value)

    /** Property forms of getSavedWifiList(), getScanWifiList() and getCurrentConnectionWifi(). */
    val savedWifiList: List<WifiDevice>
        @JvmName("savedWifiListValue") get() = getSavedWifiList()
    val scanWifiList: List<WifiDevice>
        @JvmName("scanWifiListValue") get() = getScanWifiList()
    val currentConnectionWifi: WifiDevice?
        @JvmName("currentConnectionWifiValue") get() = getCurrentConnectionWifi()

    /**
     * Kept apart from savedList and scanList; nothing here fills it.
     */
    val wifiList = mutableListOf<WifiDevice>()
    /**
     * Saved wifi list.
     */
    protected val savedList = mutableListOf<WifiDevice>()
    /**
     * Scanned wifi list.
     */
    protected val scanList = mutableListOf<WifiDevice>()
    /**
     * Get current saved wifi list.
     */
    override fun getSavedWifiList() = savedList
    /**
     * Get current scaned wifi list.
     */
    override fun getScanWifiList() = scanList
    /**
     * Does nothing by default.
     */
    override fun triggerWifiScanWhenStateChange(enable: Boolean) {}
}
