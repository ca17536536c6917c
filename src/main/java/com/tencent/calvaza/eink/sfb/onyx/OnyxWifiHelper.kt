/*
 * Adapts the Onyx Wi-Fi controller to the app's WifiHelper contract. init() installs a WifiAdmin
 * callback whose scan and configuration events rebuild the inherited wifiList, savedList and
 * scanList, alongside a parallel list of raw AccessPoint objects. It then broadcasts changes
 * through the WifiWatcher watcher. Public actions such as connecting or opening dialogs map a
 * WifiDevice back to its AccessPoint by name and delegate to OnyxWifiController. A pending connect
 * target is remembered so later connection events can report or clear it.
 */
package com.tencent.calvaza.eink.sfb.onyx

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

class OnyxWifiHelper : WifiHelper() {

    /**
     * Network most recently passed to connectWifi; it is cleared when the connection reaches
     * CONNECTED or DISCONNECTED, or when the matching saved entry shows the fixed failure text.
     */
    private var tryToConnectWifi: WifiDevice? = null

    /**
     * Raw access points from the last callback, kept in the same order as wifiList so a WifiDevice
     * can be traced back to the object the controller needs.
     */
    private val accessPointList: MutableList<AccessPoint> = mutableListOf<AccessPoint>()

    /**
     * Matches by name only, so when several access points share an SSID the first one in scan
     * order wins; it returns null when nothing matches.
     */
    private fun findAccessPoint(wifi: WifiDevice): AccessPoint? {
        for (point in accessPointList) {
            if (point.getName() == wifi.name) {
                return point
            }
        }
        return null
    }

    /**
     * Every list-bearing callback funnels through setData before notifying watchers, so observers
     * always read freshly rebuilt lists.
     */
    private fun initWifiAdmin() {
        OnyxWifiController.init(object : WifiAdmin.Callback {

            // Replaces all state at once rather than merging, so networks missing from the newest
            // report disappear from every list.
            private fun setData(list: List<AccessPoint>) {
                accessPointList.clear()
                accessPointList.addAll(list)
                wifiList.clear()
                wifiList.addAll(list.map {
                    WifiDevice().apply {
                        name = it.getName()
                        BSSID = it.scanResult.BSSID
                        // Both the connected flag and a CONNECTED detailed state are required, so
                        // a network still obtaining an address is not counted as connected.
                        isConnected = it.isConnected &&
                                it.detailedState == NetworkInfo.DetailedState.CONNECTED
                        securityMode = it.securityMode.replace("", "")
                        // A security label is assigned only to networks with a stored
                        // configuration; unsaved networks keep whatever default WifiDevice
                        // provides.
                        if (it.wifiConfiguration != null) {
                            if (it.securityString.isNullOrBlank() ) {
                                if (securityMode.isBlank()) {
                                    if (isConnected) {
                                        securityString = ""
                                    } else {
                                        securityString = ""
                                    }
                                } else {
                                    securityString = "$securityMode"
                                }
                            } else {
                                securityString =
                                    it.securityString.replace("", "").replace("", "")
                            }
                        }
                        wifiConfiguration = it.wifiConfiguration
                        wifiInfo = it.wifiInfo
                        detailedState = it.detailedState
                        signalDB = it.scanResult.level
                    }
                })
                // Splits wifiList into saved and unsaved networks by whether a configuration
                // exists; each device lands in exactly one of the two lists.
                savedList.clear()
                savedList.addAll(wifiList.filter { it.wifiConfiguration != null })
                scanList.clear()
                scanList.addAll(wifiList.filter { it.wifiConfiguration == null })
            }

            // The configured-networks, link-configuration and scan-result callbacks share the same
            // handling: rebuild the lists, then fire onWifiUpdate.
            override fun onConfiguredNetworksChange(scanResult: List<AccessPoint>) {
                setData(scanResult)
                Watchers.of(WifiWatcher::class.java).onWifiUpdate()
            }

            // Converts raw RSSI into one of four buckets, 0 to 3, before notifying; for example an
            // RSSI of -50 falls in the top bucket, 3.
            override fun onConnectedNetworkRSSIChange(newRSSI: Int) {
                val level = WifiManager.calculateSignalLevel(
                    newRSSI, 4
                )
                Watchers.of(WifiWatcher::class.java).onWifiLevelChange(level)
            }

            override fun onLinkConfigurationChange(scanResult: List<AccessPoint>) {
                setData(scanResult)
                Watchers.of(WifiWatcher::class.java).onWifiUpdate()
            }

            // Runs before the state switch, so a matched failure shows its toast even when the
            // same event then clears the pending target.
            override fun onNetworkConnectionChange(state: NetworkInfo.DetailedState) {
                savedList.forEach {
                    // The comparison uses WifiDevice equality against entries rebuilt by setData,
                    // and the check is skipped when no connect is pending.
                    if (tryToConnectWifi != null && tryToConnectWifi == it) {
                        if (it.securityString == "请检查密码，然后重试") {
                            SFB.toast?.invoke("")
                            tryToConnectWifi = null
                        }
                    }
                }
                // Any terminal outcome ends the pending attempt; intermediate states leave it in
                // place.
                when (state) {
                    NetworkInfo.DetailedState.CONNECTED -> tryToConnectWifi = null
                    NetworkInfo.DetailedState.DISCONNECTED -> tryToConnectWifi = null
                    else -> {

                    }
                }
            }

            override fun onScanResultReady(scanResult: List<AccessPoint>) {
                setData(scanResult)
                Watchers.of(WifiWatcher::class.java).onWifiUpdate()
            }

            // The status text is reported against whichever device is currently connected in
            // wifiList, not against tryToConnectWifi.
            override fun onSupplicantStateChanged(state: NetworkInfo.DetailedState?) {
                val currentWifi = getCurrentConnectionWifi()
                // Returns early when no device is connected or the state is IDLE or SCANNING; a
                // null state passes this check but reaches an empty branch, so no event is sent
                // for it.
                if (currentWifi == null || currentWifi.name == null ||
                    state == NetworkInfo.DetailedState.IDLE ||
                    state == NetworkInfo.DetailedState.SCANNING
                ) {
                    return
                }
                when (state) {
                    null -> {

                    }

                    NetworkInfo.DetailedState.IDLE -> {

                    }

                    NetworkInfo.DetailedState.SCANNING -> {

                    }

                    // Only the authentication and address-acquisition phases carry dedicated
                    // progress text; the other states pass their own fixed text.
                    NetworkInfo.DetailedState.AUTHENTICATING -> {
                        Watchers.of(WifiWatcher::class.java)
                            .onWifiChanged(currentWifi!!.name!!, "身份验证中…")
                    }

                    NetworkInfo.DetailedState.OBTAINING_IPADDR -> {
                        Watchers.of(WifiWatcher::class.java)
                            .onWifiChanged(currentWifi!!.name!!, "获取地址信息…")
                    }

                    NetworkInfo.DetailedState.CONNECTING -> {
                        Watchers.of(WifiWatcher::class.java)
                            .onWifiChanged(currentWifi!!.name!!, "")
                    }

                    NetworkInfo.DetailedState.CONNECTED -> {
                        Watchers.of(WifiWatcher::class.java)
                            .onWifiChanged(currentWifi!!.name!!, "")
                    }

                    NetworkInfo.DetailedState.SUSPENDED -> {
                        Watchers.of(WifiWatcher::class.java)
                            .onWifiChanged(currentWifi!!.name!!, "")
                    }

                    NetworkInfo.DetailedState.DISCONNECTING -> {
                        Watchers.of(WifiWatcher::class.java)
                            .onWifiChanged(currentWifi!!.name!!, "")
                    }

                    NetworkInfo.DetailedState.DISCONNECTED -> {
                        Watchers.of(WifiWatcher::class.java)
                            .onWifiChanged(currentWifi!!.name!!, "")
                    }

                    NetworkInfo.DetailedState.FAILED -> {
                        Watchers.of(WifiWatcher::class.java)
                            .onWifiChanged(currentWifi!!.name!!, "")
                    }

                    NetworkInfo.DetailedState.BLOCKED -> {
                        Watchers.of(WifiWatcher::class.java)
                            .onWifiChanged(currentWifi!!.name!!, "")
                    }

                    NetworkInfo.DetailedState.VERIFYING_POOR_LINK -> {
                        Watchers.of(WifiWatcher::class.java)
                            .onWifiChanged(currentWifi!!.name!!, "")
                    }

                    NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK -> {
                        Watchers.of(WifiWatcher::class.java)
                            .onWifiChanged(currentWifi!!.name!!, "")
                    }
                }
            }

            // Dispatches on the extra state code alone and ignores isWifiEnable; codes outside the
            // five WifiManager constants are dropped.
            override fun onWifiStateChange(isWifiEnable: Boolean, wifiExtraState: Int) {
                when (wifiExtraState) {
                    WifiManager.WIFI_STATE_ENABLING -> {
                        Watchers.of(WifiWatcher::class.java).onStateChanged(WifiState.ENABLING)
                    }

                    // A scan is started as soon as the radio is enabled, before watchers are told,
                    // so fresh results follow through onScanResultReady.
                    WifiManager.WIFI_STATE_ENABLED -> {
                        OnyxWifiController.scanWifi()
                        Watchers.of(WifiWatcher::class.java).onStateChanged(WifiState.ENABLED)
                    }

                    WifiManager.WIFI_STATE_DISABLING -> {
                        Watchers.of(WifiWatcher::class.java).onStateChanged(WifiState.DISABLING)
                    }

                    WifiManager.WIFI_STATE_DISABLED -> {
                        Watchers.of(WifiWatcher::class.java).onStateChanged(WifiState.DISABLED)
                    }

                    WifiManager.WIFI_STATE_UNKNOWN -> {
                        Watchers.of(WifiWatcher::class.java).onStateChanged(WifiState.UNKNOWN)
                    }
                }
            }
        })
    }

    /**
     * Builds one WifiDevice with the same field rules as the mapping inside setData, but leaves
     * all lists untouched.
     */
    private fun toWifiDevice(accessPoint: AccessPoint): WifiDevice {
        return WifiDevice().apply {
            name = accessPoint.getName()
            BSSID = accessPoint.scanResult.BSSID
            isConnected = accessPoint.isConnected &&
                    accessPoint.detailedState == NetworkInfo.DetailedState.CONNECTED
            securityMode = accessPoint.securityMode.replace("", "")
            if (accessPoint.wifiConfiguration != null) {
                if (accessPoint.securityString.isNullOrBlank() ) {
                    if (securityMode.isBlank()) {
                        if (isConnected) {
                            securityString = ""
                        } else {
                            securityString = ""
                        }
                    } else {
                        securityString = "$securityMode"
                    }
                } else {
                    securityString =
                        accessPoint.securityString.replace("", "").replace("", "")
                }
            }
            wifiConfiguration = accessPoint.wifiConfiguration
            wifiInfo = accessPoint.wifiInfo
            detailedState = accessPoint.detailedState
            signalDB = accessPoint.scanResult.level
        }
    }

    override fun buildAddNetworkDialogIntent(): Intent {
        return OnyxWifiController.buildAddNetworkDialogIntent()
    }

    /**
     * Returns null when the device has no matching access point in the last report.
     */
    override fun buildShowWifiDialogIntent(wifi: WifiDevice): Intent? {
        return findAccessPoint(wifi)?.let { OnyxWifiController.buildShowWifiDialogIntent(it) }
    }

    /**
     * The pending target is recorded even when no access point matches, in which case no connect
     * request is sent.
     */
    override fun connectWifi(wifi: WifiDevice) {
        tryToConnectWifi = wifi
        findAccessPoint(wifi)?.let {
            OnyxWifiController.connectWifi(it)
        }
    }

    /**
     * Takes the first connected device and overwrites its stored signalDB with the live RSSI from
     * WifiAdmin, so this getter also mutates the entry held in wifiList.
     */
    override fun getCurrentConnectionWifi(): WifiDevice? {
        return wifiList.find { it.isConnected }?.apply {
            signalDB = WifiAdmin.getInstance().currentConnectionInfo.rssi
        }
    }

    /**
     * SSID source order is the saved configuration, then the current connection info, then the
     * scan result; a null result becomes an empty name.
     */
    fun AccessPoint.getName(): String {
        return (this.wifiConfiguration?.SSID ?: this.wifiInfo?.ssid
                ?: this.scanResult.SSID).orEmpty().trim(*charArrayOf())
    }

    /**
     * The WifiAdmin callback is installed before the receiver is registered.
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

    /**
     * Only requests the change; the outcome is reported later through onWifiStateChange.
     */
    override fun setWifiEnabled(enable: Boolean) {
        OnyxWifiController.setWifiEnabled(enable)
    }
}
