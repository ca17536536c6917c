/*
 * Pages a LazyListState up or down by whole items, and scrolls by three quarters of the viewport
 * instead when an item is taller than the screen. Each method returns at once when the list is
 * already at its edge (isBottom or isTop) and does its scrolling in a coroutine launched on the
 * given scope. pageDown works from the last visible item whose top lies above the bottom inset.
 * pageUp works from the first visible item or the one before it, and passes target indices through
 * indexAdapter.
 */
package com.tencent.calvaza.compose

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object FlexibleListType : ListPageTurnType() {

    override fun pageDown(listState: LazyListState, scope: CoroutineScope, bottomInset: Int) {
        if (listState.isBottom(bottomInset)) return
        scope.launch {
            listState.layoutInfo.visibleItemsInfo
                .sortedByDescending {
                    it.index
                }
                .firstOrNull {
                    // Picks the highest-indexed item starting above the inset; with a viewport of
                    // 0..1000 and an inset of 100, its offset must be below 900.
                    it.offset < listState.layoutInfo.viewportEndOffset - bottomInset
                }
                ?.let { item ->
                    if (item.offset <= listState.layoutInfo.viewportStartOffset) {
                        if (item.offset + item.size > listState.layoutInfo.viewportEndOffset) {
                            // For a viewport of 0..1000 this scrolls 750 pixels.
                            val yDistance = (listState.layoutInfo.viewportEndOffset - listState.layoutInfo.viewportStartOffset) * 0.75f
                            listState.scrollBy(yDistance)
                        } else {
                            // There is no scroll when this is the final item.
                            if (item.index + 1 < listState.layoutInfo.totalItemsCount) {
                                listState.scrollToItem(item.index + 1, 0)
                            }
                        }
                    } else {
                        // The item starts inside the viewport, so its top is aligned with the top.
                        listState.scrollToItem(item.index, 0)
                    }
                }
        }
    }

    override fun pageUp(listState: LazyListState, scope: CoroutineScope, indexAdapter: (Int) -> Int) {
        if (listState.isTop()) return
        listState.layoutInfo.visibleItemsInfo.firstOrNull {
            it.index == listState.firstVisibleItemIndex
        }?.let { item ->
            scope.launch {
                if (item.offset < listState.layoutInfo.viewportStartOffset) {
                    // start minus end is the negative viewport height, so this holds when the
                    // item's top is more than a full screen above.
                    if (item.offset < listState.layoutInfo.viewportStartOffset - listState.layoutInfo.viewportEndOffset) {
                        val yDistance = (listState.layoutInfo.viewportStartOffset - listState.layoutInfo.viewportEndOffset) * 0.75f
                        listState.scrollBy(yDistance)
                    } else {
                        listState.scrollToItem(indexAdapter(listState.firstVisibleItemIndex), 0)
                    }
                } else {
                    // Nothing precedes item 0.
                    if (listState.firstVisibleItemIndex == 0) return@launch
                    val targetIndex = listState.firstVisibleItemIndex - 1
                    var targetItem = listState.layoutInfo.visibleItemsInfo.firstOrNull {
                        it.index == targetIndex
                    }
                    if (targetItem == null) {
                        // Nudge the list so the previous item gets laid out
                        listState.scrollBy(-1f)
                        targetItem =
                            listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == targetIndex }
                    }
                    // When the previous item is taller than the viewport, this pages back by 75
                    // percent rather than jumping to its top.
                    if (targetItem != null && targetItem.size > listState.layoutInfo.viewportEndOffset - listState.layoutInfo.viewportStartOffset) {
                        val yDistance = (listState.layoutInfo.viewportStartOffset - listState.layoutInfo.viewportEndOffset) * 0.75f
                        listState.scrollBy(yDistance)
                    } else {
                        listState.scrollToItem(indexAdapter(targetIndex), 0)
                    }
                }
            }
        }
    }
}
