/*
 * Stubs WifiHelper: scanning, connecting and enabling do nothing, Wi-Fi reads as disabled, and
 * both dialog builders return null.
 */
package com.tencent.calvaza.eink.sfb.empty

import android.content.Intent
import com.tencent.calvaza.eink.sfb.wifi.WifiHelper
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice

/**
 * WiFi相关接口
 */
class EmptyWifiHelper : WifiHelper() {
    override fun init() {

    }

    override fun scanWifi() {

    }

    /**
     * Null means there is no current connection, so callers must treat it as not connected.
     */
    override fun getCurrentConnectionWifi(): WifiDevice? {
        return null
    }

    override fun connectWifi(wifi: WifiDevice) {

    }

    override fun buildAddNetworkDialogIntent(): Intent? {
        return null
    }

    override fun buildShowWifiDialogIntent(wifi: WifiDevice): Intent? {
        return null
    }

    override fun isWifiEnabled(): Boolean {
        return false
    }

    override fun setWifiEnabled(enable: Boolean) {

    }
}
