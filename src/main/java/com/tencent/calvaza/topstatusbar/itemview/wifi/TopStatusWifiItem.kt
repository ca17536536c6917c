/*
 * Shows Wi-Fi signal and connectivity as a status-bar icon and, when tapped, a Wi-Fi popup. It
 * watches both general network changes and Wi-Fi events, and redraws the icon and popup content on
 * them. A flag suppresses redraws from onWifiUpdate and onStateChanged while a switch to a saved
 * network is pending, and onNetworkChanged clears it. Opening the popup turns on scanning on state
 * change, and dismissing it turns scanning off and hides the top status mask.
 */
package com.tencent.calvaza.topstatusbar.itemview.wifi

import android.content.Context
import android.net.wifi.WifiManager
import android.view.View
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.wifi.WifiState
import com.tencent.calvaza.eink.sfbd.wifi.WifiWatcher
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.topstatusbar.itemview.BaseTopStatusItem
import moai.core.watcher.Watchers

class TopStatusWifiItem(context: Context) : BaseTopStatusItem(context), NetworkChangedWatcher, WifiWatcher {

    private val popContentView: WifiPopContentView by lazy {
        WifiPopContentView(context)
    }

    /**
     * Set true by onWifiChanged when the SSID matches a saved network, and reset by
     * onNetworkChanged or by an unmatched SSID.
     */
    private var onWifiChang: Boolean = false

    init {
        renderWifi()
        showLeftDivider()
        // Undoes what createPopContentView turned on, so scan triggering is active only while the
        // popup is open.
        popupView.onDismiss {
            Watchers.of(MaskCall::class.java).showTopStatusMask(false)
            SFB.wifiHelper.triggerWifiScanWhenStateChange(false)
        }
    }

    private fun renderWifi() {
        if (NetworkUtil.hasActive()) {
            val level = SFB.wifiHelper.currentConnectionWifi?.signalDB ?: 0
            // calculateSignalLevel buckets the RSSI into 0 to 3; for example, -100 dBm or weaker
            // gives 0, the faintest icon.
            renderWifiWithLevel(WifiManager.calculateSignalLevel(level, 4))
        } else {
            render(R.drawable.icon_status_bar_wifi_off)
        }
    }

    /**
     * Levels 0, 1 and 2 pick graded icons, and 3 or above shows the full icon. Without a connected
     * network, the no-network icon is shown whatever the level.
     */
    private fun renderWifiWithLevel(level: Int) {
        if (NetworkUtil.isNetworkConnected()) {
            when (level) {
                0 -> render(R.drawable.icon_status_bar_wifi_1)
                1 -> render(R.drawable.icon_status_bar_wifi_2)
                2 -> render(R.drawable.icon_status_bar_wifi_3)
                else -> render(R.drawable.icon_status_bar_wifi)
            }
        } else {
            render(R.drawable.icon_status_bar_wifi_no_network)
        }
    }

    override fun createPopContentView(): View {

        KVLog.EInkLauncher.Status_Bar_WLAN_Touch.report()
        popContentView.renderContent(true)
        SFB.wifiHelper.triggerWifiScanWhenStateChange(true)
        return popContentView
    }

    override fun onWifiUpdate() {
        // Skipped while a switch to a saved network is pending.
        if (!onWifiChang) {
            renderWifi()
            popContentView.renderContent()
        }
    }

    /**
     * Not gated by the pending-switch flag, so level updates always redraw.
     */
    override fun onWifiLevelChange(level: Int) {
        renderWifiWithLevel(level)
    }

    override fun onWifiChanged(SSID: String, msg: String) {
        // Matches saved networks by name against the SSID; a match marks a switch as pending and
        // redraws at once.
        val savedWifi = SFB.wifiHelper.savedWifiList.find {
            it.name == SSID
        }
        onWifiChang = savedWifi != null
        if (savedWifi!=null) {
            renderWifi()
            popContentView.renderContent()
        }
        if(savedWifi ==null){
            onWifiChang = false
        }
    }

    override fun onStateChanged(state: WifiState) {

        if (!onWifiChang) {
            renderWifi()
            popContentView.renderContent()
        }
    }

    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        // Any network change ends a pending switch before redrawing.
        onWifiChang = false
        renderWifi()
        popContentView.renderContent()
    }
}
