/*
 * Pages a LazyListState by about a screen of items. Each method returns early at the list edge,
 * then launches a coroutine that finds the last item whose top lies inside the viewport. If that
 * is the first visible item, one tall item fills the screen, so the list scrolls by 75% of the
 * viewport height instead of jumping by items.
 */
package com.tencent.calvaza.compose

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
object FixedListType : ListPageTurnType() {

    override fun pageDown(listState: LazyListState, scope: CoroutineScope, bottomInset: Int) {
        if (isBottom(listState = listState, bottomInset = bottomInset)) return
        val firstVis = listState.layoutInfo.visibleItemsInfo.find {
            it.index == listState.firstVisibleItemIndex
        } ?: return
        scope.launch {
            // The target is the highest-index visible item that starts before the viewport end.
            // Scrolling it to the top keeps it on screen on the next page.
            val target = listState.layoutInfo.visibleItemsInfo.sortedByDescending { it.index }
                .find { it.offset < listState.layoutInfo.viewportEndOffset } ?: firstVis
            if (target.index == firstVis.index) {
                // For example, a viewport spanning 0..1000 scrolls 750 pixels.
                listState.scrollBy((listState.layoutInfo.viewportEndOffset - listState.layoutInfo.viewportStartOffset) * 0.75f)
            } else {
                listState.scrollToItem(target.index)
            }
        }
    }

    override fun pageUp(
        listState: LazyListState,
        scope: CoroutineScope,
        indexAdapter: (Int) -> Int
    ) {
        if (isTop(listState)) return
        val firstVis = listState.layoutInfo.visibleItemsInfo.find {
            it.index == listState.firstVisibleItemIndex
        } ?: return
        scope.launch {
            val firstItem =
                listState.layoutInfo.visibleItemsInfo.sortedByDescending { it.index }
                    .find { it.offset < listState.layoutInfo.viewportEndOffset }
                    ?: firstVis
            if (firstItem.index == firstVis.index) {
                listState.scrollBy(-1 * (listState.layoutInfo.viewportEndOffset - listState.layoutInfo.viewportStartOffset) * 0.75f)
            } else {
                // Step back by the number of items currently on screen, not counting a partly hidden first item
                val intervalIndex = firstItem.index - firstVis.index
                // Example: the first visible item is 10 and partly hidden, and item 14 is the last
                // to start on screen. The interval is 4, so the hidden count is 3 and the target
                // is 7.
                val hiddenIndex =
                    if (firstVis.offset < listState.layoutInfo.viewportStartOffset) intervalIndex - 1 else intervalIndex
                // Clamping at 0 stops at the list top, and indexAdapter may remap the index before
                // scrolling.
                val actualIndex = indexAdapter((firstVis.index - hiddenIndex).coerceAtLeast(0))
                listState.scrollToItem(actualIndex)
            }
        }
    }
}
