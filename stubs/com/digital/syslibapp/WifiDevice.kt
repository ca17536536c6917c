// Stand-in for the e-ink device system library's WifiDevice (a device vendor's SDK, not served): one
// network of the device's wifi list.
package com.digital.syslibapp

import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo

class WifiDevice {
    var name: String = ""
    var BSSID: String = ""
    var isConnected: Boolean = false
    var wifiConfiguration: WifiConfiguration? = null
    var securityMode: String = ""
    var securityString: String = ""
    var summary: String = ""
    var signalLevel: Int = 0
    var wifiInfo: WifiInfo? = null
    var detailedState: NetworkInfo.DetailedState? = null
}
