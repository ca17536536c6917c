/*
 * Renders one lazy-list row by delegating to the fragment's privacy composable; it holds no state.
 */
package com.tencent.calvaza.me.eink

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PrivacyItem(
    private val fragment: EinkSettingFragment
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        fragment.privacy()
    }
}
