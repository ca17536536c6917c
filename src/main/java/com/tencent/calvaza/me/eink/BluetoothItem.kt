/*
 * Renders one lazy-list row by delegating to the fragment's bluetooth composable; it holds no
 * state of its own.
 */
package com.tencent.calvaza.me.eink

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class BluetoothItem(
    private val fragment: EinkSettingFragment
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        fragment.bluetooth()
    }
}
