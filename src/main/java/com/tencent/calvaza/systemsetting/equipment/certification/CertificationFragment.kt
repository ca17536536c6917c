/*
 * Shows the certification screen inside a ComposeFragment and makes its back action pop the back
 * stack.
 */
package com.tencent.calvaza.systemsetting.equipment.certification

import androidx.compose.runtime.Composable
import com.tencent.calvaza.compose.ComposeFragment

class CertificationFragment : ComposeFragment() {
    @Composable
    override fun PageContent() {
        CertificationFragmentScreen(onBack = {
            popBackStack()
        })
    }
}
