package com.tencent.calvaza.systemsetting.eink

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.StateFlow

/**
 * The clear-cache row under the names the e-ink settings screen writes: [leftText] is the title,
 * [rightValue] the cache size shown, [loading] keeps the button disabled while a clear runs. It
 * is the same row as clearcache.ClearCacheItem.
 */
@Composable
fun ClearCacheItem(rightValue: StateFlow<Long>, leftText: String, rightText: String,
                   showDivider: Boolean = false, loading: Boolean = false,
                   onClick: () -> Unit) {
    com.tencent.calvaza.systemsetting.equipment.clearcache.ClearCacheItem(
        cacheSize = rightValue, titleText = leftText, rightText = rightText,
        showDivider = showDivider, clearing = loading, onClick = onClick)
}
