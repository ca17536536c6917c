package com.tencent.calvaza.login.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice
import com.tencent.calvaza.eink.sfbd.wifi.WifiState
import com.tencent.calvaza.eink.sfbd.wifi.WifiWatcher
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.util.WRLog

/**
 * The first screen of an e-ink device that has no network yet: the nearby and saved Wi-Fi
 * networks (GuideWifiListAdapter), a tap opens the system's connect dialog for one, the footer
 * adds a network by hand. Once the device is online the guide counts as done (guideWifi) and the
 * login screen replaces it.
 */
class WifiGuideFragment : CalvaZaFragment(), WifiWatcher, NetworkChangedWatcher {

    private var adapter: GuideWifiListAdapter? = null
    private var finished = false

    override fun onCreateView(): View {
        val listAdapter = GuideWifiListAdapter(requireContext()).apply {
            onWifiItemClick = { wifi -> openWifiDialog(wifi) }
            addClick = { launch(SFB.wifiHelper.buildAddNetworkDialogIntent()) }
        }
        adapter = listAdapter
        return RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = LinearLayoutManager(context)
            this.adapter = listAdapter
        }
    }

    private fun openWifiDialog(wifi: WifiDevice) {
        launch(SFB.wifiHelper.buildShowWifiDialogIntent(wifi))
    }

    private fun launch(intent: Intent?) {
        if (intent == null) {
            WRLog.log(4, TAG, "no wifi dialog on this device")
            return
        }
        startActivity(intent)
    }

    /** Saved networks first (the connected one on top), then the others found by the scan. */
    private fun render() {
        val listAdapter = adapter ?: return
        val helper = SFB.wifiHelper
        listAdapter.wifiList = if (helper.isWifiEnabled()) {
            val saved = helper.getSavedWifiList().sortedByDescending { it.isConnected }
            val savedNames = saved.map { it.name }.toSet()
            saved + helper.getScanWifiList().filter { it.name !in savedNames }
        } else {
            emptyList()
        }
        listAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        val helper = SFB.wifiHelper
        helper.triggerWifiScanWhenStateChange(true)
        // The guide is there to get online: Wi-Fi is switched on, then scanned.
        if (!helper.isWifiEnabled()) {
            helper.setWifiEnabled(true)
        } else if (helper.getScanWifiList().isEmpty()) {
            helper.scanWifi()
        }
        render()
    }

    override fun onDestroy() {
        super.onDestroy()
        SFB.wifiHelper.triggerWifiScanWhenStateChange(false)
    }

    override fun onStateChanged(state: WifiState) {
        render()
    }

    override fun onWifiChanged(SSID: String, msg: String) {
        render()
    }

    override fun onWifiUpdate() {
        render()
    }

    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        render()
        if (isConnected && !finished) {
            finished = true
            DeviceInfoDeviceStorage.guideWifi.set(true)
            startFragmentAndDestroyCurrent(LoginFragment())
        }
    }

    companion object {
        private const val TAG = "WifiGuideFragment"
    }
}
