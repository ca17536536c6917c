/*
 * Pages a linear RecyclerView one screen at a time in either direction. Callers can change how
 * this works through three function hooks: one replaces the scroll, one adjusts the target
 * position and one sets the top offset. The RecyclerView is stored in onAttachedToWindow, and both
 * paging methods do nothing until then. Paging back takes two steps: scrollToPreviousPage sets a
 * flag and jumps by the list height, then the next onLayoutChildren sees the flag, picks the real
 * target, jumps again and lays out a second time before clearing the flag.
 */
package com.tencent.calvaza.ui.recyclerview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.cb

class WRPagingLinearLayoutManager(context: Context) : LinearLayoutManager(context), WRPagingRecyclerLayoutManager {
    private  var isScrollToPreviousPage: Boolean = false
    private var recyclerView: RecyclerView? = null
    /**
     * If the hook returns true, it has done the scroll itself; if it returns false or is null, the
     * manager falls back to scrollToPositionWithOffset.
     */
    override var scrollPage: ((RecyclerView, Int, Boolean) -> Boolean)? = null
    override var targetPositionOffset: ((RecyclerView, Int, Boolean) -> Int)? = null
    /**
     * By default the target item sits one pixel from the list's top edge.
     */
    override var scrollOffset: (RecyclerView, Int, Boolean) -> Int = { _, _, _ ->
        1
    }

    override fun onAttachedToWindow(recyclerView: RecyclerView?) {
        super.onAttachedToWindow(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(cb.AZ(), cb.Ba())
    }

    override fun scrollToPreviousPage() {
        val recyclerView = this.recyclerView ?: return
        var targetCompletelyVisiblePosition = findFirstCompletelyVisibleItemPosition()
        // If no item fits fully, such as one item taller than the list, the last partly visible
        // item is used instead.
        if (targetCompletelyVisiblePosition == -1) {
            targetCompletelyVisiblePosition = findLastVisibleItemPosition()
        }
        isScrollToPreviousPage = true
        val isCustomScroll = scrollPage?.invoke(recyclerView, targetCompletelyVisiblePosition, false)
        if (isCustomScroll == null || !isCustomScroll) {
            // An offset equal to the list height puts the current top item at the bottom edge,
            // which brings the content above it into view; onLayoutChildren then refines this
            // because the flag is set.
            scrollToPositionWithOffset(targetCompletelyVisiblePosition, recyclerView.height)
        }
    }

    override fun scrollToNextPage() {
        val recyclerView = this.recyclerView ?: return
        var targetCompletelyVisiblePosition =
                (findLastCompletelyVisibleItemPosition() + 1).coerceAtMost(itemCount - 1)
        targetCompletelyVisiblePosition = targetPositionOffset?.invoke(recyclerView,
                targetCompletelyVisiblePosition, true) ?: targetCompletelyVisiblePosition
        val isCustomScroll = scrollPage?.invoke(recyclerView, targetCompletelyVisiblePosition, true)
        if (isCustomScroll == null || !isCustomScroll) {
            scrollToPositionWithOffset(targetCompletelyVisiblePosition,
                    scrollOffset.invoke(recyclerView, targetCompletelyVisiblePosition, true))
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // This is read before layout so it can be compared with the first fully visible item once
        // the pending jump has been laid out.
        val position =
                if (isScrollToPreviousPage) findFirstCompletelyVisibleItemPosition() else RecyclerView.NO_POSITION
        super.onLayoutChildren(recycler, state)
        if (isScrollToPreviousPage) {
            var targetPosition = findFirstCompletelyVisibleItemPosition()
            targetPosition = targetPositionOffset?.invoke(recyclerView!!,
                    targetPosition, false) ?: targetPosition

            // If the jump left the same item first, the target steps back one, never below 0; for
            // example, 4 becomes 3.
            if (position == targetPosition) {
                targetPosition = (targetPosition - 1).coerceAtLeast(0)
            }
            scrollToPositionWithOffset(targetPosition,
                    scrollOffset.invoke(recyclerView!!, targetPosition, true))
            // The second layout applies the pending position in this same pass, and clearing the
            // flag afterwards stops later layouts from repeating the adjustment.
            super.onLayoutChildren(recycler, state)
            isScrollToPreviousPage = false
        }
    }
}
