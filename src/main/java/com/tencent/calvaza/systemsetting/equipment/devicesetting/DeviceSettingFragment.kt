/*
 * Shows the device settings screen and turns each row tap into opening the matching page,
 * sometimes with an analytics report. One view model instance feeds both the composable screen and
 * render(). render() asks it to load data with the fragment's context, and the screen gets it
 * along with the click and back callbacks. Storage, reset, agreement and certification taps report
 * a KVLog event after opening their page, while about and leather taps only open a page.
 */
package com.tencent.calvaza.systemsetting.equipment.devicesetting

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.systemsetting.equipment.PadCaseFragment
import com.tencent.calvaza.systemsetting.equipment.ResetFragment
import com.tencent.calvaza.systemsetting.equipment.about.AboutEquipmentFragment
import com.tencent.calvaza.systemsetting.equipment.certification.CertificationFragment
import com.tencent.calvaza.systemsetting.equipment.clearcache.ClearCacheFragment
import com.tencent.calvaza.ui.webview.WebViewExplorer

class DeviceSettingFragment : ComposeFragment() {
    /**
     * viewModels() scopes this model to the fragment, so PageContent and render use the same
     * instance.
     */
    private val viewModel by viewModels<DeviceSettingViewModel>()

    @Composable
    override fun PageContent() {
        DeviceSettingFragmentScreen(
            viewModel = viewModel,
            onItemClick = { clickType ->
                when(clickType) {
                    ClickType.about -> startFragment(AboutEquipmentFragment())
                    ClickType.storage -> {
                        startFragment(ClearCacheFragment())
                        KVLog.EInkLauncher.Me_Preference_About_Device_Storage_Touch.report()
                    }
                    ClickType.leather -> startFragment(PadCaseFragment())
                    ClickType.reset -> {
                        startFragment(ResetFragment())
                        KVLog.EInkLauncher.Me_Preference_About_Device_Reset_Touch.report()
                    }
                    // The agreement opens as a web page, not as a local fragment.
                    ClickType.protocol -> {
                        startFragment(
                            WebViewExplorer(
                                mUrl = "https://docs.example/app/user_agreement_android.html?v=1",
                                mTitle = "用户协议"
                            )
                        )
                        KVLog.EInkLauncher.Me_Preference_About_Device_User_Agreement_Touch.report()
                    }
                    ClickType.certification -> {
                        startFragment(CertificationFragment())
                        KVLog.EInkLauncher.Me_Preference_About_Device_Verification_Information_Touch.report()
                    }
                }
            },
            onBackClick = { popBackStack() }
        )
    }

    /**
     * The index is ignored, and each call reloads the view model.
     */
    override fun render(index: Int) {
        viewModel.load(context)
    }
}
