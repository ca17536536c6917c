/*
 * Adapts a system Wi-Fi library to the app's WifiHelper contract and keeps the app's Wi-Fi lists
 * in step with system broadcasts. init registers one receiver for seven Wi-Fi actions. Each event
 * either forwards a WifiState to the WifiWatcher observers or rebuilds the lists and announces an
 * update. A rebuild first fills wifiDeviceList with raw library devices, then derives wifiList,
 * savedList and scanList from it; the getters and connect methods later search these by name.
 * wifiDeviceList stays empty until a rebuild runs, so until then connectWifi sends nothing and
 * buildShowWifiDialogIntent returns null.
 */
package com.tencent.calvaza.eink.sfb.rk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import com.digital.syslib.SysLibHelper
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfb.wifi.WifiHelper
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice
import com.tencent.calvaza.eink.sfbd.wifi.WifiState
import com.tencent.calvaza.eink.sfbd.wifi.WifiWatcher
import com.tencent.calvaza.modulecontext.ModuleContext
import java.util.concurrent.TimeUnit
import moai.core.watcher.Watchers
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class RKWifiHelper : WifiHelper() {
    companion object {
        private const val TAG = "RKWifiHelper"
    }

    /**
     * Raw library devices from the last rebuild, at most one per name. connectWifi and
     * buildShowWifiDialogIntent look up entries here because the library calls take the library's
     * own device type, not the app's WifiDevice.
     */
    private var wifiDeviceList: MutableList<com.digital.syslibapp.WifiDevice> = mutableListOf()
    private fun registerWifiReceiver() {
        val filter = IntentFilter()
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        filter.addAction("android.net.wifi.SCAN_RESULTS")
        filter.addAction("android.net.wifi.supplicant.STATE_CHANGE")
        filter.addAction("android.net.wifi.STATE_CHANGE")
        filter.addAction("android.net.wifi.LINK_CONFIGURATION_CHANGED")
        filter.addAction("android.net.wifi.CONFIGURED_NETWORKS_CHANGE")
        filter.addAction("android.net.wifi.RSSI_CHANGED")
        // No reference to this receiver is kept, and this class never unregisters it; each call to
        // init registers another receiver instance.
        ModuleContext.app.context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent == null) return
                when (intent.action) {
                    "android.net.wifi.WIFI_STATE_CHANGED" -> {
                        // wifi 是否已打开
                        when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                            WifiManager.WIFI_STATE_DISABLED -> {
                                Watchers.of(WifiWatcher::class.java).onStateChanged(WifiState.DISABLED)
                            }
                            WifiManager.WIFI_STATE_DISABLING -> {
                                Watchers.of(WifiWatcher::class.java).onStateChanged(WifiState.DISABLING)
                            }
                            WifiManager.WIFI_STATE_ENABLED -> {
                                // Scanning starts as soon as Wi-Fi reports enabled, so a later
                                // SCAN_RESULTS broadcast can fill the lists.
                                scanWifi()
                                Watchers.of(WifiWatcher::class.java).onStateChanged(WifiState.ENABLED)
                            }
                            WifiManager.WIFI_STATE_ENABLING -> {
                                Watchers.of(WifiWatcher::class.java).onStateChanged(WifiState.ENABLING)
                            }
                            WifiManager.WIFI_STATE_UNKNOWN -> {
                                Watchers.of(WifiWatcher::class.java).onStateChanged(WifiState.UNKNOWN)
                            }
                        }
                    }
                    "android.net.wifi.SCAN_RESULTS" -> {
                        //wifi 扫描结果发生改变
                        setData()
                        Watchers.of(WifiWatcher::class.java).onWifiUpdate()
                    }
                    "android.net.wifi.supplicant.STATE_CHANGE" -> {
                        // 网络状态发生改变
                        val wifi = getCurrentConnectionWifi() ?: return
                        WifiInfo.getDetailedStateOf(intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE))
                        wifi.detailedState
                    }
                    "android.net.wifi.STATE_CHANGE" -> {
                        val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                        networkInfo?.detailedState
                        // 延迟刷新列表，并检查正在连接的 wifi 是否密码错误
                        Observable.just(Unit).delay(200, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                setData()
                                Watchers.of(WifiWatcher::class.java).onWifiUpdate()

                                // Only the pending network, matched by name, whose summary carries
                                // the exact password-error text triggers the toast. Clearing
                                // tryToConnectWifi stops the same failure from toasting again on
                                // later STATE_CHANGE broadcasts.
                                for (wifi in savedList) {
                                    if (tryToConnectWifi?.name == wifi.name) {
                                        if (wifi.securityString == "请检查密码，然后重试") {
                                            SFB.toast?.invoke("无线局域网密码错误，连接失败")
                                            tryToConnectWifi = null
                                        }
                                    }
                                }

                            }
                    }
                    "android.net.wifi.LINK_CONFIGURATION_CHANGED",
                    "android.net.wifi.CONFIGURED_NETWORKS_CHANGE" -> {
                        setData()
                        Watchers.of(WifiWatcher::class.java).onWifiUpdate()
                    }
                    "android.net.wifi.RSSI_CHANGED" -> {
                        // Maps RSSI onto 4 levels, 0 to 3. If the extra is missing, the default of
                        // -200 falls to level 0.
                        val level = WifiManager.calculateSignalLevel(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200), 4)
                        Watchers.of(WifiWatcher::class.java).onWifiLevelChange(level)
                    }
                }
            }

            private fun setData() {
                wifiDeviceList.clear()
                // Devices with blank names are dropped, and the rest are sorted by signalLevel
                // from highest to lowest.
                val list = SysLibHelper.getAllWifiList().filter { it.name.isNotBlank() }
                    .sortedByDescending { it.signalLevel }
                val set = hashSetOf<String>()
                // HashSet.add returns false for a name it has already seen. Because the list is
                // already sorted, only the highest-signalLevel entry per name survives. For
                // example, two "Home" entries at levels 3 and 1 leave only the level-3 one.
                wifiDeviceList = list.filter { set.add(it.name) }.toMutableList()
                ELog.log(4, TAG, "setData ${wifiDeviceList.joinToString { it.name }}")

                wifiList.clear()
                wifiList.addAll(wifiDeviceList.map { source ->
                    WifiDevice().apply {
                        name = source.name
                        BSSID = source.BSSID
                        isConnected = source.isConnected
                        wifiConfiguration = source.wifiConfiguration
                        // Strips the "无" marker, so a network reported that way gets a blank
                        // securityMode.
                        securityMode = source.securityMode.replace("无", "")
                        // securityString is set only for devices with a wifiConfiguration. A
                        // non-blank library string wins. Otherwise, a blank mode gives "已连接" or
                        // "已保存" depending on isConnected, and a mode such as WPA2 gives "通过 WPA2
                        // 进行保护".
                        source.wifiConfiguration?.run {
                            securityString = if (source.securityString.isBlank()) {
                                if (securityMode.isBlank()) {
                                    if (isConnected) {
                                        "已连接"
                                    } else {
                                        "已保存"
                                    }
                                } else {
                                    "通过 ${securityMode} 进行保护"
                                }
                            } else {
                                source.securityString
                            }
                        }
                        source.wifiConfiguration?.run {
                            // A non-blank summary that is not the disconnected text overrides the
                            // line above. This is how the password-error text reaches the check in
                            // the STATE_CHANGE handler.
                            if (source.summary.isNotBlank() && source.summary != "已断开连接") {
                                securityString = source.summary
                            }
                        }
                        signalDB = source.signalLevel
                        wifiInfo = source.wifiInfo
                        detailedState = source.detailedState
                    }
                })

                // savedList and scanList split wifiList by whether wifiConfiguration is present,
                // so every device lands in exactly one of them.
                savedList.clear()
                savedList.addAll(wifiList.filter { it.wifiConfiguration != null })
                scanList.clear()
                scanList.addAll(wifiList.filter { it.wifiConfiguration == null })
            }
        }, filter)

    }

    /**
     * Performs the same field mapping as the inline block in setData, for a single library device.
     */
    private fun toWifiDevice(source: com.digital.syslibapp.WifiDevice) = WifiDevice().apply {
        name = source.name
        BSSID = source.BSSID
        isConnected = source.isConnected
        wifiConfiguration = source.wifiConfiguration
        securityMode = source.securityMode.replace("无", "")
        source.wifiConfiguration?.run {
            securityString = if (source.securityString.isBlank()) {
                if (securityMode.isBlank()) {
                    if (isConnected) {
                        "已连接"
                    } else {
                        "已保存"
                    }
                } else {
                    "通过 ${securityMode} 进行保护"
                }
            } else {
                source.securityString
            }
        }
        source.wifiConfiguration?.run {
            if (source.summary.isNotBlank() && source.summary != "已断开连接") {
                securityString = source.summary
            }
        }
        signalDB = source.signalLevel
        wifiInfo = source.wifiInfo
        detailedState = source.detailedState
    }


    override fun init() {
        registerWifiReceiver()
    }

    override fun getCurrentConnectionWifi(): WifiDevice? {
        // Queries the library on every call and matches only by name against savedList. It yields
        // null if the current network was missing from the last rebuild or has no configuration.
        return savedList.find { it.name == SysLibHelper.getCurrentConnectionWifi()?.name }
    }

    override fun isWifiEnabled() = SysLibHelper.isWifiEnabled()
    override fun setWifiEnabled(enable: Boolean) {
        SysLibHelper.setWifiEnabled(enable)
    }

    override fun scanWifi() {
        SysLibHelper.scanWifi()
    }

    /**
     * The network most recently passed to connectWifi. Only the password-error check in the
     * STATE_CHANGE handler clears it.
     */
    private var tryToConnectWifi: WifiDevice? = null

    /**
     * Records the target before the lookup, so the password-error check can fire even when no
     * library call is made.
     */
    override fun connectWifi(wifi: WifiDevice) {
        tryToConnectWifi = wifi
        ELog.log(4, TAG, "connectWifi ${wifi.name} | ${wifiDeviceList.joinToString { it.name }}")
        // Maps the app WifiDevice back to the raw library device by name. If the name is not in
        // the last rebuild, nothing is sent to the library.
        val deviceTmp = wifiDeviceList.find { wifi.name == it.name }
        deviceTmp?.run {
            ELog.log(4, TAG, "call SysLibHelper buildShowWifiDialogIntent: ${deviceTmp.name}")
            SysLibHelper.connectWifi(deviceTmp)
        }
    }

    override fun buildAddNetworkDialogIntent(): Intent? {
        return SysLibHelper.buildAddNetworkDialogIntent()
    }

    override fun buildShowWifiDialogIntent(wifi: WifiDevice): Intent? {
        ELog.log(4, TAG, "buildShowWifiDialogIntent: ${wifi.name} | ${wifiDeviceList.joinToString { it.name }}")

        // Uses the same name lookup as connectWifi. It returns null when the name is absent from
        // wifiDeviceList, for example before any rebuild has run.
        val deviceTmp = wifiDeviceList.find { wifi.name == it.name }
        deviceTmp?.let {
            ELog.log(4, TAG, "call SysLibHelper buildShowWifiDialogIntent: ${deviceTmp.name}")
            return SysLibHelper.buildShowWifiDialogIntent(deviceTmp)
        }

        return null
    }

}
