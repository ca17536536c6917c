/*
 * Implements the same paging contract on a VirtualLayoutManager, measuring the forward step
 * against views already on screen. scrollToNextPage picks the item after the last fully visible
 * one and lets targetPositionOffset adjust it. It then scrolls by pixels if that view is attached,
 * or by position if not. Paging back uses the isScrollToPreviousPage flag: scrollToPreviousPage
 * jumps by the list height, and the next onLayoutChildren settles the real target. All paging
 * paths call the overridden findFirstCompletelyVisibleItemPosition, which moves past items lying
 * under the sticky view of a BookStoreRecyclerAdapter section.
 */
package com.tencent.calvaza.ui.recyclerview

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.a.n
import com.tencent.calvaza.store.adapter.BookStoreRecyclerAdapter
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.ca

class WRPagingVirtualLayoutManager(context: Context) : VirtualLayoutManager(context), WRPagingRecyclerLayoutManager, ca {

    private var isScrollToPreviousPage: Boolean = false

    override val loggerTag: String
        get() = ca.a_2.a(this)

    override fun scrollToPreviousPage() {
        var targetCompletelyVisiblePosition = findFirstCompletelyVisibleItemPosition()
        // If nothing is fully visible, the last partly visible item becomes the anchor.
        if (targetCompletelyVisiblePosition == RecyclerView.NO_POSITION) {
            targetCompletelyVisiblePosition = findLastVisibleItemPosition()
        }

        isScrollToPreviousPage = true
        recyclerView.run {
            WRLog.log(Log.DEBUG, loggerTag, "scrollToPreviousPage $targetCompletelyVisiblePosition, $height")
            // An offset equal to the list height puts the anchor at the bottom edge;
            // onLayoutChildren finishes the move because the flag is set.
            scrollToPositionWithOffset(targetCompletelyVisiblePosition, height)
        }
    }

    override fun scrollToNextPage() {
        // This is kept to detect a target that is already the first item, which needs the
        // bottom-align branch below.
        var firstVisibleItemPosition = findFirstCompletelyVisibleItemPosition()
        var targetCompletelyVisiblePosition = findLastCompletelyVisibleItemPosition()

        // With no fully visible item, the target is one past the last partly visible item and is
        // not capped; otherwise it is one past the last fully visible item, capped at itemCount -
        // 1, so 7 of 10 items gives 8.
        targetCompletelyVisiblePosition =
                if (targetCompletelyVisiblePosition == RecyclerView.NO_POSITION)
                    findLastVisibleItemPosition() + 1
                else
                    (targetCompletelyVisiblePosition + 1).coerceAtMost(itemCount - 1)

        val targetPosition = targetPositionOffset?.invoke(recyclerView,
                targetCompletelyVisiblePosition, true) ?: targetCompletelyVisiblePosition

        if (targetPosition != firstVisibleItemPosition) {
            val scrollAgainstView = findViewByPosition(targetPosition)
            if (scrollAgainstView != null) {
                recyclerView.run {
                    // When the view is attached, the list scrolls the distance from the view's top
                    // to the offset; a top of 900 with offset 1 scrolls 899 px.
                    scrollBy(0, scrollAgainstView.top - scrollOffset.invoke(this, targetPosition, true))
                }
            } else {
                recyclerView.run {
                    // If the view is not laid out yet, the list jumps by position with the same
                    // offset.
                    scrollToPositionWithOffset(targetPosition, scrollOffset.invoke(this, targetPosition, true))
                }
            }
        } else {
            // 目标已是第一个可见项：将其底部对齐到列表底部
            val scrollAgainstView = findViewByPosition(targetCompletelyVisiblePosition)
            // This branch aligns the view's bottom with the list's bottom: a view with top 0 and
            // height 1500 in a 1000 px list scrolls 500 px, showing its lower part.
            if (scrollAgainstView != null) {
                recyclerView.run {
                    scrollBy(0, scrollAgainstView.top - (this.height - scrollAgainstView.height))
                }
            }
        }
    }

    override fun findFirstCompletelyVisibleItemPosition(): Int {
        val position = super.findFirstCompletelyVisibleItemPosition()
        // If nothing is fully visible, the first partly visible item stands in and the adapter
        // checks are skipped.
        if (position == RecyclerView.NO_POSITION) {
            return findFirstVisibleItemPosition()
        }

        // The check applies only when the adapter is an a_2. It scans the child adapters, and the
        // first BookStoreRecyclerAdapter whose layoutHelper is an n decides the result.
        if (recyclerView.adapter is com.alibaba.android.vlayout.a_2) {
            val delegateAdapter = recyclerView.adapter as com.alibaba.android.vlayout.a_2
            for (adapterIndex in 0..delegateAdapter.adaptersCount) {
                val adapter = delegateAdapter.findAdapterByIndex(adapterIndex)
                if (adapter is BookStoreRecyclerAdapter && adapter.layoutHelper is n) {
                    val sticky = (adapter.layoutHelper as n).jz()
                    // With no sticky view, a position owned by the matched adapter is moved past
                    // it by adding that adapter's item count, so position 3 with 5 items gives 8;
                    // any other position is kept.
                    if (sticky == null) {
                        return delegateAdapter.findAdapterByPosition(position)?.takeIf {
                            it.second == adapter
                        }?.run {
                            position + adapter.itemCount
                        } ?: position
                    }
                    val firstVisibleView = findViewByPosition(position)
                    // A view whose top is above sticky.bottom is at least partly covered, so the
                    // position is shifted by the item count of the adapter that owns it, or kept
                    // if no owner is found.
                    if (firstVisibleView != null && firstVisibleView.top < sticky.bottom) {
                        return delegateAdapter.findAdapterByPosition(position)?.let { it.second as com.alibaba.android.vlayout.a_2.a_3?}?.run {
                            position + this.itemCount
                        } ?: position
                    }
                    return position
                }
            }
        }
        return position
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // This is read before layout so it can be compared with the first fully visible item after
        // the pending jump.
        val position = if (isScrollToPreviousPage) findFirstCompletelyVisibleItemPosition() else RecyclerView.NO_POSITION

        super.onLayoutChildren(recycler, state)
        if (isScrollToPreviousPage) {
            var targetCompletelyVisiblePosition = findFirstCompletelyVisibleItemPosition()
            targetCompletelyVisiblePosition = targetPositionOffset?.invoke(recyclerView,
                    targetCompletelyVisiblePosition, false) ?: targetCompletelyVisiblePosition

            // If the jump did not change the first item, the target steps back one, floored at 0:
            // 6 becomes 5, and 0 stays 0.
            if (position == targetCompletelyVisiblePosition) {
                targetCompletelyVisiblePosition = (targetCompletelyVisiblePosition - 1).coerceAtLeast(0)
            }
            recyclerView.run {
                scrollToPositionWithOffset(targetCompletelyVisiblePosition, scrollOffset.invoke(this, targetCompletelyVisiblePosition, true))
            }
            // This relayout applies the pending position now, and clearing the flag stops later
            // layouts from repeating it.
            super.onLayoutChildren(recycler, state)
            isScrollToPreviousPage = false
        }
    }

    override var scrollPage: ((RecyclerView, Int, Boolean) -> Boolean)? = null

    override var targetPositionOffset: ((RecyclerView, Int, Boolean) -> Int)? = null

    /**
     * The default is 1 px from the top edge, and both paging directions use it.
     */
    override var scrollOffset: (RecyclerView, Int, Boolean) -> Int = { _, _, _ ->
        1
    }
}
