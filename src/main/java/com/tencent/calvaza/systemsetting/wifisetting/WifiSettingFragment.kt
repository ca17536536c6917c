/*
 * Keeps a WLAN settings screen in sync with the device's Wi-Fi helper by rebuilding view-model
 * state in render() whenever a Wi-Fi or network callback, or onResume, fires. User actions from
 * the Compose screen toggle Wi-Fi, start a scan, or open system Wi-Fi dialogs through one result
 * launcher. A full-screen mask is shown while a dialog is open and hidden when it returns. The
 * onWifiChange flag links onWifiChanged to onStateChanged, so only some state callbacks trigger a
 * re-render after a saved network's message changes.
 */
package com.tencent.calvaza.systemsetting.wifisetting

import android.net.wifi.WifiManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice
import com.tencent.calvaza.eink.sfbd.wifi.WifiState
import com.tencent.calvaza.eink.sfbd.wifi.WifiWatcher
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers

/**
 * WiFi 网络设置添加，菜单：设置-WLAN
 */
class WifiSettingFragment: ComposeFragment(), WifiWatcher, NetworkChangedWatcher {
    private val viewModel: WifiSettingViewModel by viewModels()
    /**
     * Shared by all three dialog launches; any result, even a cancel, hides the mask shown right
     * after launch.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        Watchers.of(MaskCall::class.java).showFullMask(false)
    }
    /**
     * Set only when onWifiChanged matches a saved network; cleared by a non-matching onWifiChanged
     * or by onNetworkChanged.
     */
    private var onWifiChange = false

    private fun render() {
        viewModel.isNetWorkConnect.value = SFB.wifiHelper.isWifiEnabled
        // switchClickStatus holds the enabled state from before a toggle; for example, off before
        // the click and now on means the toggle took effect, so the marker is cleared and the
        // switch becomes clickable again after 500 ms.
        if (viewModel.switchClickStatus.value != viewModel.isNetWorkConnect.value && viewModel.switchClickStatus.value != null) {
            viewModel.switchClickStatus.value = null
            lifecycleScope.launch {
                delay(500)
                viewModel.clickEnable.value = true
            }
        }
        // The one connected saved network, if any, comes first, then the other saved networks
        // ordered by signal level.
        viewModel.bondList.value = if (SFB.wifiHelper.isWifiEnabled) {
            SFB.wifiHelper.savedWifiList.groupBy {
                it.isConnected
            }.run {
                val connectDevice = this[true]?.firstOrNull()
                // The sort uses the bucketed level rather than raw dBm, and the sort is stable, so
                // networks in the same bucket keep the helper's order.
                val offLineDevice = this[false]?.sortedByDescending { it.signalDB.toSignalLevel() }
                mutableListOf<WifiDevice>().apply {
                    connectDevice?.let { add(it) }
                    offLineDevice?.let { addAll(it) }
                }
            }
        } else {
            mutableListOf()
        }
        viewModel.nearList.value = if (SFB.wifiHelper.isWifiEnabled) {
                SFB.wifiHelper.scanWifiList.sortedByDescending { it.signalDB.toSignalLevel() }.toMutableList()
            } else {
                mutableListOf()
            }

        // With Wi-Fi disabled both lists are empty, so the screen shows Empty rather than Finish.
        if(viewModel.bondList.value.isEmpty() && viewModel.nearList.value.isEmpty()) {
            viewModel.loadState.value = WifiSettingViewModel.LoadState.Empty
        } else {
            viewModel.loadState.value = WifiSettingViewModel.LoadState.Finish
        }
    }

    private fun Int.toSignalLevel(): Int {
        // Maps an RSSI value in dBm to one of four levels, 0 to 3.
        return WifiManager.calculateSignalLevel(this, 4)
    }

    @Composable
    override fun PageContent() {
        WifiSettingScreen(
            viewModel = viewModel,
            onSwitchOpenClick = {
                viewModel.clickEnable.value = false
                if(viewModel.isNetWorkConnect.value.not()){
                    // isNetWorkConnect reflects the enabled state at the last render, so Loading
                    // is shown only when turning Wi-Fi on.
                    viewModel.loadState.value = WifiSettingViewModel.LoadState.Loading
                }
                if (SFB.wifiHelper.isWifiEnabled) {
                    KVLog.EInkLauncher.Me_Preference_WLAN_Switch_Off.report()
                } else {
                    KVLog.EInkLauncher.Me_Preference_WLAN_Switch_On.report()
                }
                viewModel.switchClickStatus.value = viewModel.isNetWorkConnect.value
                WRLog.log(4,TAG,"setWifiEnabled ${!SFB.wifiHelper.isWifiEnabled} WifiSettingFragment")
                SFB.wifiHelper.setWifiEnabled(!SFB.wifiHelper.isWifiEnabled)
            },
            onClickAddOtherNetWork = {
                val intent = SFB.wifiHelper.buildAddNetworkDialogIntent()
                intent?.let {
                    launcher.launch(it)
                    // The mask is hidden again by the launcher callback.
                    Watchers.of(MaskCall::class.java).showFullMask(true)
                }
            },
            onClickBack = {
                popBackStack()
            },
            onClickBondNetworkWIfi = {
                val intent = SFB.wifiHelper.buildShowWifiDialogIntent(it)
                intent?.let {
                    launcher.launch(it)
                    Watchers.of(MaskCall::class.java).showFullMask(true)
                }
            },
            onClickNearNetworkWIfi = {
                val intent = SFB.wifiHelper.buildShowWifiDialogIntent(it)
                intent?.let {
                    launcher.launch(it)
                    Watchers.of(MaskCall::class.java).showFullMask(true)
                }
            },
            onClickRefresh = {
                viewModel.loadState.value = WifiSettingViewModel.LoadState.Refresh
                viewModel.nearList.value = mutableListOf()
                if(SFB.wifiHelper.isWifiEnabled){
                    // The near list stays empty in Refresh state until a helper callback triggers
                    // render with new results.
                    SFB.wifiHelper.scanWifi()
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the scan-on-state-change trigger that onResume enables.
        SFB.wifiHelper.triggerWifiScanWhenStateChange(false)
    }

    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        onWifiChange = false
        render()
    }

    override fun onResume() {
        super.onResume()
        SFB.wifiHelper.triggerWifiScanWhenStateChange(true)
        if(SFB.wifiHelper.isWifiEnabled){
            // Scans only when Wi-Fi is on and both lists are empty; otherwise the existing lists
            // are rendered directly.
            if(SFB.wifiHelper.savedWifiList.isEmpty() && SFB.wifiHelper.scanWifiList.isEmpty()){
                SFB.wifiHelper.scanWifi()
            }
        }
        render()
    }

    override fun onStateChanged(state: WifiState) {
        // After a saved network's message update, the only state change that re-renders is
        // DISABLED.
        if(onWifiChange) {
            if(state == WifiState.DISABLED) {
                render()
            }
        } else {
            render()
        }
    }

    override fun onWifiChanged(SSID: String, msg: String) {
        // Matches by network name against the SSID and writes msg into that entry's securityString
        // before re-rendering.
        viewModel.bondList.value.find { it.name == SSID }?.let {
            onWifiChange = true
            it.securityString = msg
            render()
        }?: run{
            // An SSID with no saved match only resets the flag; the screen is not rendered.
            onWifiChange = false
            return
        }
    }

    override fun onWifiUpdate() {
        render()
    }

}
