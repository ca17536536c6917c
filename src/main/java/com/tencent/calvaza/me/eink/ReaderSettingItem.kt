/*
 * Renders one lazy-list row by delegating to the fragment's readerSetting composable; it holds no
 * state.
 */
package com.tencent.calvaza.me.eink

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ReaderSettingItem(
    private val fragment: EinkSettingFragment
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        fragment.readerSetting()
    }
}
