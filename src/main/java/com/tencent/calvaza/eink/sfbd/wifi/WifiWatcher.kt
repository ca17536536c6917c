/*
 * Listener for Wi-Fi change events.
 */
package com.tencent.calvaza.eink.sfbd.wifi

import moai.core.watcher.Watchers

/**
 * Every callback has an empty default body, so implementers override only the events they need.
 */
@Watchers.Config(backpressureDrop = true)
interface WifiWatcher: Watchers.Watcher{

    fun onWifiChanged(SSID : String, msg : String) {

    }
    fun onStateChanged(state: WifiState) {

    }
    fun onWifiLevelChange(level : Int) {

    }

    fun onWifiUpdate() {

    }
}
