/*
 * Pages a list one screen at a time on top of LinearLayoutManager. scrollToNextPage jumps straight
 * to the item after the last fully shown one. scrollToPreviousPage first scrolls so the current
 * top item sits near the bottom edge, then sets a flag so the next onLayoutChildren pass pins the
 * new top item to the start. Both directions run the chosen index through the optional
 * targetPositionOffset hook and take pixel offsets from scrollOffset, using the RecyclerView
 * captured on attach.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.ui.bottombar.WRPagingRecyclerLayoutManager

class WRPagingLinearLayoutManager(context: Context): LinearLayoutManager(context), WRPagingRecyclerLayoutManager {

    override var targetPositionOffset: ((recyclerView: RecyclerView, target: Int, forward: Boolean) -> Int)? = null
    /**
     * Pixel offset from the list's start, passed to scrollToPositionWithOffset; the default places
     * the target item 1 pixel from the start.
     */
    override var scrollOffset: (recyclerView: RecyclerView, targetPosition: Int, forward: Boolean) -> Int = { _, _, _ -> 1 }

    private var recyclerView: RecyclerView? = null
    // Set by scrollToPreviousPage so the next layout pass can realign the page start
    private var isScrollToPreviousPage = false

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(matchParent, wrapContent)
    }

    override fun onAttachedToWindow(view: RecyclerView?) {
        super.onAttachedToWindow(view)
        recyclerView = view
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Read before the layout runs, so it still reflects the page shown before the backward
        // jump.
        val firstVisibleItem = if (isScrollToPreviousPage) findFirstCompletelyVisibleItemPosition() else -1
        super.onLayoutChildren(recycler, state)
        if (isScrollToPreviousPage) {
            var firstCompletelyVisibleItemPosition = findFirstCompletelyVisibleItemPosition()
            targetPositionOffset?.let {
                firstCompletelyVisibleItemPosition = it(recyclerView!!, firstCompletelyVisibleItemPosition, false)
            }
            // If the top item did not change, for example when already at the list start, step
            // back one more, clamped so that 0 stays 0.
            if (firstVisibleItem == firstCompletelyVisibleItemPosition) {
                firstCompletelyVisibleItemPosition--
                firstCompletelyVisibleItemPosition = firstCompletelyVisibleItemPosition.coerceAtLeast(0)
            }
            scrollToPositionWithOffset(firstCompletelyVisibleItemPosition, scrollOffset(recyclerView!!, firstCompletelyVisibleItemPosition, true))
            // A second pass applies the pending scroll within this same layout; clearing the flag
            // afterwards makes later layouts skip this block.
            super.onLayoutChildren(recycler, state)
            isScrollToPreviousPage = false
        }
    }

    override fun scrollToNextPage() {
        if (recyclerView == null) return
        var lastCompletelyVisibleItemPosition: Int = findLastCompletelyVisibleItemPosition()
        // A value of -1 or 0 means nothing past the first item fits fully, for example one tall
        // item, so fall back to the last partly visible item and use offset 0 below.
        val isFullVisibleItem = if (lastCompletelyVisibleItemPosition == -1 || lastCompletelyVisibleItemPosition == 0) {
            lastCompletelyVisibleItemPosition = findLastVisibleItemPosition()
            false
        } else true
        // Example: with last full item 7 and 20 items, the target is 8; the target is capped at
        // the final index.
        var target = (lastCompletelyVisibleItemPosition + 1).coerceAtMost(itemCount - 1)
        targetPositionOffset?.let {
            target = it(recyclerView!!, target, true)
        }
        scrollToPositionWithOffset(target, if (isFullVisibleItem) scrollOffset(recyclerView!!, target, true) else 0)
    }


    override fun scrollToPreviousPage() {
        if (recyclerView == null) return
        var firstCompletelyVisibleItemPosition = findFirstCompletelyVisibleItemPosition()
        if (firstCompletelyVisibleItemPosition == -1) firstCompletelyVisibleItemPosition = findLastVisibleItemPosition()
        // Only set once recyclerView is known to be non-null, which is what the non-null
        // assertions in onLayoutChildren rely on.
        isScrollToPreviousPage = true
        scrollToPositionWithOffset(
            firstCompletelyVisibleItemPosition,
            recyclerView!!.height - scrollOffset(recyclerView!!, firstCompletelyVisibleItemPosition, false)
        )
    }

}
