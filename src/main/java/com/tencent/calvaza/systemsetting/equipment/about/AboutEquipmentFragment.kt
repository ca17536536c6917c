package com.tencent.calvaza.systemsetting.equipment.about

import androidx.compose.runtime.Composable
import com.tencent.calvaza.compose.ComposeFragment

/**
 * Fragment to show "About the device" info.
 */
class AboutEquipmentFragment : ComposeFragment() {
    @Composable
    override fun PageContent() {
        // The screen's callback pops this fragment off the back stack.
        AboutEquipmentScreen {
            popBackStack()
        }
    }
}
