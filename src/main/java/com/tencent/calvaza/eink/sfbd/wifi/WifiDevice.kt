/*
 * Plain mutable holder for one wireless network's details, filled by a Wi-Fi helper.
 */
package com.tencent.calvaza.eink.sfbd.wifi

import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo

/**
 * wireless lan info
 */
class WifiDevice {
    var name: String = ""
    var BSSID: String = ""
    var securityString: String = ""
    var securityMode: String = ""
    /**
     * Stays null until a connection state is known.
     */
    var detailedState: NetworkInfo.DetailedState? = null
    var isConnected: Boolean = false
    var signalDB: Int = 0
    /**
     * The platform objects stay null unless the filler sets them.
     */
    var wifiInfo: WifiInfo? = null
    var wifiConfiguration: WifiConfiguration? = null
}
