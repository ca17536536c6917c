/*
 * Adapts the device vendor's Wi-Fi controller to the app's WifiHelper contract and forwards its
 * events to every WifiWatcher. init installs a WifiAdmin callback and then registers the receiver.
 * Scan and configuration callbacks rebuild the shared wifiList, savedList and scanList from
 * AccessPoint objects through setData. The UI-facing methods map a WifiDevice back to its
 * AccessPoint by name, so dialogs and connections only work after at least one list refresh has
 * arrived.
 */
package com.tencent.calvaza.eink.sfb.onyxThirdGeneration

import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.onyx.calvaza.api.OnyxWifiController
import com.onyx.calvaza.wifi.WifiAdmin
import com.onyx.calvaza.wifi.model.AccessPoint
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfb.wifi.WifiHelper
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice
import com.tencent.calvaza.eink.sfbd.wifi.WifiState
import com.tencent.calvaza.eink.sfbd.wifi.WifiWatcher
import moai.core.watcher.Watchers

class OnyxThirdGenerationWifiHelper : WifiHelper() {
    /**
     * Holds the raw AccessPoints from the latest refresh, in callback order, so that WifiDevice
     * values can be resolved back for controller calls.
     */
    private val accessPointList = mutableListOf<AccessPoint>()

    override fun buildAddNetworkDialogIntent(): Intent {
        return OnyxWifiController.buildAddNetworkDialogIntent()
    }

    /**
     * Returns null when no AccessPoint in the last refresh has the device's name, including before
     * any refresh has happened.
     */
    override fun buildShowWifiDialogIntent(wifi: WifiDevice): Intent? {
        return findAccessPoint(wifi)?.let {
            return OnyxWifiController.buildShowWifiDialogIntent(it)
        }
    }

    /**
     * The attempt is recorded even if no AccessPoint matches, in which case no connection is
     * started.
     */
    override fun connectWifi(wifi: WifiDevice) {
        tryToConnectWifi = wifi
        val accessPoint = findAccessPoint(wifi)
        accessPoint?.let {
            OnyxWifiController.connectWifi(it)
        }
    }

    override fun getCurrentConnectionWifi(): WifiDevice? {
        val current = wifiList.firstOrNull { it.isConnected }
        // Replaces the scan-time level with the live RSSI of the current connection, so the value
        // can differ from what setData stored.
        current?.signalDB = WifiAdmin.getInstance().currentConnectionInfo.rssi
        return current
    }

    /**
     * The callback is installed before the receiver is registered, so the controller has a handler
     * in place when broadcasts start.
     */
    override fun init() {
        initWifiAdmin()
        OnyxWifiController.registerWifiReceiver()
    }

    override fun isWifiEnabled(): Boolean {
        return OnyxWifiController.isWifiEnabled()
    }

    override fun scanWifi() {
        OnyxWifiController.scanWifi()
    }

    override fun setWifiEnabled(enable: Boolean) {
        OnyxWifiController.setWifiEnabled(enable)
    }

    /**
     * Prefers the saved configuration's SSID, then the active connection's, then the scan
     * result's, and falls back to an empty string. The value is trimmed, and this trimmed name is
     * the key used by findAccessPoint.
     */
    val AccessPoint.name: String
        get() = (wifiConfiguration?.SSID ?: wifiInfo?.ssid ?: scanResult.SSID ?: "").trim()

    /**
     * Set by connectWifi and cleared once a network connection ends as connected or disconnected,
     * or when the failure message is matched.
     */
    private var tryToConnectWifi: WifiDevice? = null

    private fun initWifiAdmin() {
        OnyxWifiController.init(object : WifiAdmin.Callback {
            override fun onConnectedNetworkRSSIChange(newRSSI: Int) {
                // Buckets the RSSI into four levels, 0 to 3, before notifying watchers.
                val level: Int = WifiManager.calculateSignalLevel(newRSSI, 4)
                Watchers.of(WifiWatcher::class.java).onWifiLevelChange(level)
            }

            override fun onWifiStateChange(isWifiEnable: Boolean, wifiExtraState: Int) {
                // Unrecognised state codes return early, so watchers get no notification for them.
                val state = when (wifiExtraState) {
                    WifiManager.WIFI_STATE_DISABLING -> WifiState.DISABLING
                    WifiManager.WIFI_STATE_DISABLED -> WifiState.DISABLED
                    WifiManager.WIFI_STATE_ENABLING -> WifiState.ENABLING
                    WifiManager.WIFI_STATE_ENABLED -> {
                        // The scan is only requested here; its results arrive later through
                        // onScanResultReady.
                        scanWifi()
                        WifiState.ENABLED
                    }
                    WifiManager.WIFI_STATE_UNKNOWN -> WifiState.UNKNOWN
                    else -> return
                }
                Watchers.of(WifiWatcher::class.java).onStateChanged(state)
            }

            // Runs on every connection change, not just the final ones, so the password check
            // below is repeated for intermediate states.
            override fun onNetworkConnectionChange(state: NetworkInfo.DetailedState) {
                for (wifi in savedList) {
                    // Reports a failed attempt only when the pending device is equal to a saved
                    // entry whose security text is the fixed message set by the controller.
                    if (null != tryToConnectWifi && tryToConnectWifi == wifi && wifi.securityString == "请检查密码，然后重试") {
                        SFB.toast?.invoke("")
                        tryToConnectWifi = null
                    }
                }
                // Only terminal states end the pending attempt; intermediate states leave
                // tryToConnectWifi set.
                when (state) {
                    NetworkInfo.DetailedState.CONNECTED -> {
                        tryToConnectWifi = null
                    }
                    NetworkInfo.DetailedState.DISCONNECTED -> {
                        tryToConnectWifi = null
                    }
                    else -> {
                    }
                }
            }

            // Scan, configuration and link changes all deliver a full list, which replaces the
            // current state rather than merging with it.
            override fun onScanResultReady(scanResult: List<AccessPoint>) {
                setData(scanResult)
                Watchers.of(WifiWatcher::class.java).onWifiUpdate()
            }

            override fun onConfiguredNetworksChange(scanResult: List<AccessPoint>) {
                setData(scanResult)
                Watchers.of(WifiWatcher::class.java).onWifiUpdate()
            }

            override fun onLinkConfigurationChange(scanResult: List<AccessPoint>) {
                setData(scanResult)
                Watchers.of(WifiWatcher::class.java).onWifiUpdate()
            }

            // Nothing is reported unless a connected device exists in wifiList. IDLE, SCANNING and
            // unlisted states are ignored.
            override fun onSupplicantStateChanged(state: NetworkInfo.DetailedState?) {
                getCurrentConnectionWifi()?.name?.let { currentSSID ->
                    when (state) {
                        NetworkInfo.DetailedState.IDLE -> {
                        }
                        NetworkInfo.DetailedState.SCANNING -> {
                        }
                        NetworkInfo.DetailedState.AUTHENTICATING -> {
                            Watchers.of(WifiWatcher::class.java).onWifiChanged(currentSSID, "身份验证中…")
                        }
                        NetworkInfo.DetailedState.OBTAINING_IPADDR -> {
                            Watchers.of(WifiWatcher::class.java).onWifiChanged(currentSSID, "获取地址信息…")
                        }
                        NetworkInfo.DetailedState.CONNECTING -> {
                            Watchers.of(WifiWatcher::class.java).onWifiChanged(currentSSID, "")
                        }
                        NetworkInfo.DetailedState.CONNECTED -> {
                            Watchers.of(WifiWatcher::class.java).onWifiChanged(currentSSID, "")
                        }
                        NetworkInfo.DetailedState.SUSPENDED -> {
                            Watchers.of(WifiWatcher::class.java).onWifiChanged(currentSSID, "")
                        }
                        NetworkInfo.DetailedState.DISCONNECTING -> {
                            Watchers.of(WifiWatcher::class.java).onWifiChanged(currentSSID, "")
                        }
                        NetworkInfo.DetailedState.DISCONNECTED -> {
                            Watchers.of(WifiWatcher::class.java).onWifiChanged(currentSSID, "")
                        }
                        NetworkInfo.DetailedState.FAILED -> {
                            Watchers.of(WifiWatcher::class.java).onWifiChanged(currentSSID, "")
                        }
                        NetworkInfo.DetailedState.BLOCKED -> {
                            Watchers.of(WifiWatcher::class.java).onWifiChanged(currentSSID, "")
                        }
                        NetworkInfo.DetailedState.VERIFYING_POOR_LINK -> {
                            Watchers.of(WifiWatcher::class.java).onWifiChanged(currentSSID, "")

                        }
                        NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK -> {
                            Watchers.of(WifiWatcher::class.java).onWifiChanged(currentSSID, "")

                        }
                        else -> {

                        }
                    }
                }

            }
        })
    }

    /**
     * Rebuilds all four lists from scratch. Saved and scanned entries split on wifiConfiguration,
     * so every device ends up in exactly one of the two.
     */
    private fun setData(adm: List<AccessPoint>) {
        accessPointList.clear()
        accessPointList.addAll(adm)
        wifiList.clear()
        wifiList.addAll(adm.map {
            it.toWifiDevice()
        })
        savedList.clear()
        savedList.addAll(wifiList.filter {
            it.wifiConfiguration != null
        })
        scanList.clear()
        scanList.addAll(wifiList.filter {
            it.wifiConfiguration == null
        })
    }

    /**
     * The returned device is a new object, so references taken from an earlier refresh do not see
     * later updates.
     */
    private fun AccessPoint.toWifiDevice(): WifiDevice {
        val wifi = WifiDevice()
        wifi.name = this.name
        wifi.BSSID = this.scanResult.BSSID
        // Both checks are required, so an access point flagged connected while still in an
        // intermediate state counts as not connected.
        wifi.isConnected = this.isConnected && this.detailedState == NetworkInfo.DetailedState.CONNECTED
        wifi.securityMode = this.securityMode.replace("", "")
        // securityString is only filled for saved networks. Unsaved entries keep whatever default
        // WifiDevice gives them.
        if (wifiConfiguration != null) {
            if (this.securityString.isNullOrBlank()) {
                if (wifi.securityMode.isBlank()) {
                    if (wifi.isConnected) {
                        wifi.securityString = ""
                    } else {
                        wifi.securityString = ""
                    }
                } else {
                    wifi.securityString = "${wifi.securityMode}"
                }
            } else {
                wifi.securityString = this.securityString.replace("", "").replace("", "")
            }
        }
        wifi.wifiConfiguration = wifiConfiguration
        wifi.wifiInfo = wifiInfo
        wifi.detailedState = detailedState
        // Stores the scan-time level, which getCurrentConnectionWifi later overwrites for the
        // connected entry.
        wifi.signalDB = scanResult.level
        return wifi
    }

    /**
     * Returns the first entry with an equal trimmed name. When several access points share an
     * SSID, the one earliest in the last refresh wins, whatever its BSSID.
     */
    private fun findAccessPoint(wifi: WifiDevice): AccessPoint? {
        return accessPointList.find {
            it.name == wifi.name
        }
    }
}
