/*
 * Watches a RecyclerView with a linear layout and calls back when a scroll nears the list's ends.
 * attach moves the scroll listener from any previous view to the new one, and dettach removes it.
 * On each scroll, the listener counts the visible items and uses multiple times that count as the
 * look-ahead distance.
 */
package com.tencent.calvaza.ui.base

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LoadMoreChecker(callback: Callback, multiple: Int = 3) {
    interface Callback {
        fun checkForwardLoadMore()
        fun checkBackwardLoadMore()
    }

    private var mRecyclerView: RecyclerView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val adapter = recyclerView.adapter ?: return
            val itemCount = adapter.itemCount
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            // Example: first 10, last 14 and multiple 3 give 3 * 5 = 15; with 25 items, 14 + 15 >=
            // 25 triggers the forward callback.
            val loadMoreThreshold = multiple * (lastVisiblePosition - firstVisiblePosition + 1)
            val pixels = if (layoutManager.orientation == LinearLayoutManager.VERTICAL) dy else dx

            // forward
            if (pixels > 0) {
                if (lastVisiblePosition + loadMoreThreshold >= itemCount) {
                    callback.checkForwardLoadMore()
                } else if (firstVisiblePosition - loadMoreThreshold <= 0) {
                    callback.checkBackwardLoadMore()
                }
            }
        }
    }

    fun attach(recyclerView: RecyclerView?) {
        // Attaching the same view again returns early, so the listener is never added twice.
        if (mRecyclerView == recyclerView) return
        mRecyclerView?.removeOnScrollListener(scrollListener)
        mRecyclerView = recyclerView
        mRecyclerView?.addOnScrollListener(scrollListener)
    }

    fun dettach() {
        mRecyclerView?.removeOnScrollListener(scrollListener)
        mRecyclerView = null
    }
}
