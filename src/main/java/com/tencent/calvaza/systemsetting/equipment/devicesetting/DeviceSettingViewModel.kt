/*
 * Holds the device's total and usable storage and the pad-case flag as state flows, starting at
 * zero and false. Calling load fills them in from a coroutine launched on the view model's scope.
 */
package com.tencent.calvaza.systemsetting.equipment.devicesetting

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.queryWithStorageManager
import com.tencent.calvaza.util.simpleLaunch
import kotlinx.coroutines.flow.MutableStateFlow

@StabilityInferred(parameters = 0)
class DeviceSettingViewModel : ViewModel() {


    var totalSpace = MutableStateFlow<Long>(0)
    var usableSpace = MutableStateFlow<Long>(0)
    var isPadCaseEnable = MutableStateFlow<Boolean>(false)

    fun load(context: Context) {
        viewModelScope.simpleLaunch {
            // The returned pair is unpacked in order, first into total and second into usable
            // space.
            val (t, u) = context.queryWithStorageManager(ModuleContext.isEinkLauncher)
            usableSpace.value = u
            totalSpace.value = t
            isPadCaseEnable.value = SFB.systemHelper.isPadCaseEnable
        }
    }
}
