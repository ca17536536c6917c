package com.tencent.calvaza.eink.sfbd.wifi

import android.content.Intent

/**
 *   Wi-Fi 定制管理相关
 *   1. 扫描周边wifi
 *   2. 获取已保存Wi-Fi 列表
 *   3. 获取当前连接wifi
 *   4. Wi-Fi 是否打开
 */
interface BaseWifiHelper {

    // init wifi helper
    fun init()


    // start wifi scan
    fun scanWifi()

    fun getScanWifiList(): List<WifiDevice>

    fun getSavedWifiList(): List<WifiDevice>

    /**
     * Null when no network is connected.
     */
    fun getCurrentConnectionWifi(): WifiDevice?

    fun connectWifi(wifi: WifiDevice)

    fun isWifiEnabled(): Boolean

    fun setWifiEnabled(enable: Boolean)

    /**
     * Switches whether a Wi-Fi state change triggers a fresh scan.
     */
    fun triggerWifiScanWhenStateChange(enable: Boolean)

    // intents for showing wifi dialogs
    fun buildShowWifiDialogIntent(wifi: WifiDevice): Intent?

    fun buildAddNetworkDialogIntent(): Intent?

}
