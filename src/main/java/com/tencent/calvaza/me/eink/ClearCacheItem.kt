/*
 * Builds the clear-cache settings row. Its subtitle comes from Compose State values that are read
 * during composition, so any change to them recomposes the row. In launcher mode the subtitle
 * shows used versus total device storage; otherwise it shows the summed size of four cache
 * categories. A click hands off to ClearCacheAction.
 */
package com.tencent.calvaza.me.eink

import android.text.format.Formatter
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.tencent.calvaza.cleaner.Storages
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow

internal class ClearCacheItem(
    private val fragment: EinkSettingFragment,
    private val totalSpaceFlow: State<Long>,
    private val usableSpaceFlow: State<Long>,
    private val imgCacheSize: State<Long>,
    private val mpCacheSize: State<Long>,
    private val book30DaysCacheSize: State<Long>,
    private val bookAllCacheSize: State<Long>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The launcher shows device storage usage; otherwise the total size of the app's caches
        val desc = if (ModuleContext.isEinkLauncher) {
            // Used space is total minus usable. Spaces are removed from the formatted size so the
            // text stays compact.
            val used = Formatter.formatFileSize(
                fragment.context,
                totalSpaceFlow.value - usableSpaceFlow.value
            )
                .replace(" ", "")
            // The total uses the short size format, again with its spaces removed.
            val total = Formatter.formatShortFileSize(
                fragment.context,
                totalSpaceFlow.value
            )
                .replace(" ", "")
            // The same parse call and flag are used in both branches, so both produce the same
            // kind of annotated subtitle.
            EinkSettingFragment.parseStrToDinAnnoString(
                "已用 $used / $total",
                false
            )
        } else {
            // Adds the image, mp, 30-day book and all-book cache sizes as Long values, then
            // formats the single sum.
            EinkSettingFragment.parseStrToDinAnnoString(
                Storages.getReadableSize(
                    imgCacheSize.value +
                            mpCacheSize.value +
                            book30DaysCacheSize.value +
                            bookAllCacheSize.value
                ),
                false
            )
        }
        // A new ClearCacheAction is created on each recomposition; it holds only the fragment
        // reference.
        SystemItemWithRightArrow(
            mainText = "清理缓存",
            subAnnoTitle = desc,
            onClick = ClearCacheAction(fragment)
        )
    }
}
