/*
 * Watcher contract for top-status clicks on home, the time, the Wi-Fi and Bluetooth shortcuts, and
 * a chosen WifiDevice.
 */
package com.tencent.calvaza.topstatusbar.watch

import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface TopStatusClickWatcher: Watchers.Watcher {
    fun clickHome()
    fun clickGotoWifi()
    fun clickGotoBlueTooth()
    fun clickTime()
    fun clickWifiItem(accessPoint: WifiDevice)
}
