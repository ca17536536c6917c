/*
 * Holds the Wi-Fi settings screen state as mutable state flows: connection status, load state,
 * pending switch tap, click enabling, and the lists of bonded and nearby devices.
 */
package com.tencent.calvaza.systemsetting.wifisetting

import androidx.lifecycle.ViewModel
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice
import kotlinx.coroutines.flow.MutableStateFlow

class WifiSettingViewModel : ViewModel(){

    enum class LoadState{
        Loading, Finish, Empty, Refresh
    }

    var isNetWorkConnect : MutableStateFlow<Boolean> = MutableStateFlow(false)

    var loadState : MutableStateFlow<LoadState> = MutableStateFlow(LoadState.Finish)

    /**
     * Null until a switch tap sets a state to compare against.
     */
    var switchClickStatus: MutableStateFlow<Boolean?> = MutableStateFlow(null)

    var clickEnable : MutableStateFlow<Boolean> = MutableStateFlow(true)

    var bondList : MutableStateFlow<List<WifiDevice>> = MutableStateFlow(mutableListOf())

    // 可用wifi列表
    var nearList : MutableStateFlow<List<WifiDevice>> = MutableStateFlow(mutableListOf())
}
