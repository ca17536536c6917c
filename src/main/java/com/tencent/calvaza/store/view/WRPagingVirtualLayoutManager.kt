/*
 * Pages a VirtualLayoutManager-backed list one screen forward or back for
 * WRPagingRecyclerLayoutManager. scrollToNextPage picks the item after the last fully visible one
 * and lets targetPositionOffset adjust it. It then scrolls so that item sits scrollOffset pixels
 * from the top. scrollToPreviousPage only sets isScrollToPreviousPage and jumps back one list
 * height, and the next onLayoutChildren pass reads that flag, picks and realigns the new first
 * item, then clears it. Both directions rely on the overridden
 * findFirstCompletelyVisibleItemPosition, which can skip items whose top lies above the bottom of
 * a helper view.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.a
import com.alibaba.android.vlayout.m.m
import com.tencent.calvaza.store.adapter.BookStoreRecyclerAdapter
import com.tencent.calvaza.ui.bottombar.WRPagingRecyclerLayoutManager
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.g_2

class WRPagingVirtualLayoutManager(context: Context) : VirtualLayoutManager(context), WRPagingRecyclerLayoutManager, g_2 {

    /**
     * Set by scrollToPreviousPage and reset by the next onLayoutChildren; without it the layout
     * pass would not realign after the backward jump.
     */
    private var isScrollToPreviousPage: Boolean = false
    /**
     * Gives the pixel distance from the top at which a target position is placed; callers here
     * always pass true, and the default is 1 pixel.
     */
    override var scrollOffset: ((RecyclerView, Int, Boolean) -> Int) = { _, _, _ -> 1 }
    /**
     * Optional hook that may replace the computed destination; next-page calls pass true, the
     * previous-page layout pass passes false, and null keeps the position unchanged.
     */
    override var targetPositionOffset: ((RecyclerView, Int, Boolean) -> Int)? = null
    /**
     * @return the offset of natural index
     */
    override fun findFirstCompletelyVisibleItemPosition(): Int {
        // if no view is completely visible, return the first visible instead
        val index = super.findFirstCompletelyVisibleItemPosition()
        // -1 means no item is fully on screen, so the first partly visible item is used instead.
        if (index == -1) {
            return findFirstVisibleItemPosition()
        }
        val recyclerView = getRecyclerView()
        if (recyclerView.adapter is a) {
            val adapters = recyclerView.adapter as a
            // only the first sticky book store adapter is taken into account
            for (i in 0..adapters.adaptersCount) {
                val adapter = adapters.findAdapterByIndex(i)
                if (adapter is BookStoreRecyclerAdapter) {
                    if (adapter.layoutHelper is m) {
                        val layoutHelper = adapter.layoutHelper as m
                        // The result depends on whether the helper's a() returns a view.
                        val layoutView = layoutHelper.a()
                        if (layoutView == null) {
                            // With no view, an index owned by this adapter skips past it by its
                            // item count: index 3 with 2 items gives 5.
                            if (adapter == adapters.findAdapterByPosition(index)?.second) {
                                return index + adapter.itemCount
                            }
                            return index
                        } else {
                            val firstView = findViewByPosition(index)
                            // With a view, the first item counts as covered when its top is above
                            // that view's bottom; e.g. top 40 under bottom 120, index 10, owner
                            // with 4 items gives 14.
                            if (firstView != null && firstView.top < layoutView.bottom) {
                                // If the owner of the index is not an a.a_2, the index is returned
                                // unchanged.
                                val layoutAdapter = adapters.findAdapterByPosition(index)?.second as? a.a_2
                                if (layoutAdapter != null) {
                                    return index + layoutAdapter.itemCount
                                }
                            }
                            return index
                        }
                    }
                }
            }
        }
        return index
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Captured before layout so that, if the same item is still first afterwards, the target
        // can step back one more item.
        val currentNaturalIndex = if (isScrollToPreviousPage) findFirstCompletelyVisibleItemPosition() else -1
        super.onLayoutChildren(recycler, state)
        if (isScrollToPreviousPage) {
            val destinationNaturalIndex = findFirstCompletelyVisibleItemPosition().let {
                targetPositionOffset?.invoke(recyclerView!!, it, false) ?: it
            }.let {
                // An unchanged first item moves back one, clamped at 0: 7 becomes 6, 0 stays 0.
                if (currentNaturalIndex == it) {
                    if (it - 1 < 0) 0 else it - 1
                } else it
            }
            val extraOffset = scrollOffset.invoke(recyclerView!!, destinationNaturalIndex, true)
            scrollToPositionWithOffset(destinationNaturalIndex, extraOffset)
            // A second pass lays out the pending position within this same layout call.
            super.onLayoutChildren(recycler, state)
            // Cleared last so later layout passes run normally.
            isScrollToPreviousPage = false
        }
    }

    override fun scrollToNextPage() {
        val currentFirstNaturalIndex = findFirstCompletelyVisibleItemPosition()
        // Starts after the last fully visible item, or after the last partly visible one if none
        // is fully visible; only the first case is clamped, so with 20 items a last index of 19
        // stays 19.
        val nextNaturalIndex = findLastCompletelyVisibleItemPosition().let {
            if (it == -1) findLastVisibleItemPosition() + 1
            else {
                var result = it + 1
                if (result > itemCount - 1) {
                    result = itemCount - 1
                }
                result
            }
        }
        val destinationNaturalIndex = targetPositionOffset?.invoke(recyclerView!!, nextNaturalIndex, true) ?: nextNaturalIndex
        if (destinationNaturalIndex != currentFirstNaturalIndex) {
            // A laid-out target is scrolled by its top minus the offset, e.g. top 600 and offset 1
            // scrolls 599 pixels; otherwise the list jumps to it.
            val targetLayoutView = findViewByPosition(destinationNaturalIndex)
            if (targetLayoutView != null) {
                recyclerView!!.scrollBy(0, targetLayoutView.top - scrollOffset(recyclerView!!, destinationNaturalIndex, true))
            } else {
                val scroll = scrollOffset(recyclerView!!, destinationNaturalIndex, true)
                scrollToPositionWithOffset(destinationNaturalIndex, scroll)
            }
        } else {
            // The target equals the current first item, so the item at nextNaturalIndex is brought
            // up until its bottom meets the list bottom: top 900, height 400, list 1000 scrolls
            // 300.
            val lastSubGroupView = findViewByPosition(nextNaturalIndex)
            if (null != lastSubGroupView) {
                recyclerView!!.scrollBy(0, lastSubGroupView.top - (recyclerView!!.height - lastSubGroupView.height))
            }
        }
    }

    override fun scrollToPreviousPage() {
        // Falls back to the last partly visible item when none is fully visible.
        val currentFirstNaturalIndex = findFirstCompletelyVisibleItemPosition().let { index ->
            if (index == -1) findLastVisibleItemPosition() else index
        }
        // Set before the jump so the layout pass it triggers performs the realignment.
        isScrollToPreviousPage = true
        // The jump below places the current first item one list height from the top, just past the
        // bottom edge, so earlier items fill the screen.
        WRLog.log(Log.DEBUG, loggerTag, "scrollToPreviousPage $currentFirstNaturalIndex, ${recyclerView!!.height}")
        (scrollToPositionWithOffset(currentFirstNaturalIndex, recyclerView!!.height))
    }

}
