/*
 * Hosts SystemUpdateScreen in a fragment that ignores the back button, so the page is left only
 * through the popBackStack callback the screen receives. The from argument, set only by
 * createFromAssets, makes the screen install from the asset path instead of the downloaded file.
 */
package com.tencent.calvaza.me.appupdatesetting

import android.os.Bundle
import androidx.compose.runtime.Composable
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface

class SystemUpdateFragment: ComposeFragment() {
    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun appVersionUpdate() {
            }
        }
    }

    private var from: Int = FROM_DEFAULT

    @Composable
    override fun PageContent() {
        // Re-read on each composition; missing arguments fall back to FROM_DEFAULT.
        from = arguments?.getInt(KEY_FROM, FROM_DEFAULT) ?: FROM_DEFAULT
        SystemUpdateScreen(
            isFromAssets = from == FROM_ASSETS,
            popBackStack = {
                super.onBackPressed()
            }
        )
    }

    override fun onBackPressed() {
        // close back press event.
    }

    companion object {
        private const val KEY_FROM = "from"
        private const val FROM_DEFAULT = 0
        private const val FROM_ASSETS = 1

        fun createFromAssets(): SystemUpdateFragment {
            val fragment = SystemUpdateFragment()
            val bundle = Bundle().apply {
                putInt(KEY_FROM, FROM_ASSETS)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
