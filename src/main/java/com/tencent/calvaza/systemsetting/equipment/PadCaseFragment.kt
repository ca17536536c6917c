/*
 * Shows a settings page with one switch for pad-case mode. The switch state lives in a
 * MutableStateFlow that initDataSource fills from the system helper on the IO dispatcher and the
 * row collects. A click flips the flow, sends the new value to the system helper, and records in
 * key-value storage that the user has set it.
 */
package com.tencent.calvaza.systemsetting.equipment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.lifecycleScope
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.kvDomain.generate.KVCommonStorage
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightSwitch
import com.tencent.calvaza.util.simpleLaunch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow

class PadCaseFragment: ComposeFragment() {

    /**
     * Starts false, so the switch shows off until the IO read in initDataSource lands.
     */
    private val isPadCaseEnable = MutableStateFlow(false)

    @Composable
    override fun PageContent() {
        LazyColumnWithBottomBar(
            title = "保护套模式",
            onBack = { popBackStack() },
        ) {
            item {
                val isPadCaseEnableState = isPadCaseEnable.collectAsState()
                SystemItemWithRightSwitch(
                    mainText = "保护套模式",
                    subTitle = "开启后，打开保护套时自动唤醒屏幕，合上自动休眠",
                    isChecked = isPadCaseEnableState.value,
                    onClick = {
                        isPadCaseEnable.value = !isPadCaseEnableState.value
                        SFB.getSystemHelper().setPadCaseEnable(isPadCaseEnable.value)

                        // mark that the user has changed this setting
                        KVCommonStorage(padCaseEnableSet).let {
                            val v = it.booleanValue
                            // Null means the flag was never stored; once it is true, later toggles
                            // skip the write.
                            if (v == null || !v) {
                                it.booleanValue = true
                                it.update()
                            }
                        }
                    }
                )
            }
        }
    }

    override fun initDataSource() {
        super.initDataSource()
        // Setting a StateFlow value from a background thread is allowed, and the collecting row
        // recomposes with it.
        lifecycleScope.simpleLaunch(Dispatchers.IO) {
            isPadCaseEnable.value = SFB.getSystemHelper().isPadCaseEnable
        }
    }

    companion object {
        const val padCaseEnableSet = "padCaseEnableSet"
    }
}
