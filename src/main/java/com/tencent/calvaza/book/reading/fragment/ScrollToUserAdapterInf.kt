/*
 * Adds scroll-to-user support to an adapter that can blink items. callOnAttachedToRecyclerView
 * must run first to cache the recycler view and its LinearLayoutManager. tryScrollToUserAndBlink
 * then asks the implementer for the target position, blinks that item and scrolls it into view. If
 * either cached value is missing, it logs an error and returns.
 */
package com.tencent.calvaza.book.reading.fragment

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.ui.recyclerview.ItemBlinkAdapterInf
import com.tencent.calvaza.util.WRLog
import e2.f_2

interface ScrollToUserAdapterInf : ItemBlinkAdapterInf{
    companion object {
        private val TAG = "ScrollToUserAdapterInf"
    }

    var mRecyclerView: RecyclerView?
    var mLayoutManager: LinearLayoutManager?

    fun callOnAttachedToRecyclerView(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
        val layoutManager = recyclerView.layoutManager
        // Any other layout manager leaves mLayoutManager as it was, so a scroll attempt logs an
        // error while it is still null.
        if (layoutManager is LinearLayoutManager) {
            mLayoutManager = layoutManager
        }
    }

    fun getPositionByScrollToUser(scrollToUser: ReadingListScrollToUser): Int

    fun tryScrollToUserAndBlink(scrollToUser: ReadingListScrollToUser) {
        val recyclerView = mRecyclerView
        if (recyclerView == null) {
            WRLog.log(Log.ERROR, TAG, "recyclerView == null")
            return
        }
        val layoutManager = mLayoutManager
        if (layoutManager == null) {
            WRLog.log(Log.ERROR, TAG, "layoutManager is not LinearLayoutManager or is null")
            return
        }

        val position = getPositionByScrollToUser(scrollToUser)
        // A negative position means no matching user, so nothing blinks or scrolls.
        if (position > -1) {
            // 闪烁目标项并将其滚动到可见位置
            playItemBackgroundBlinkAnimation(position)
            layoutManager.scrollToPositionWithOffset(position, f_2.g(recyclerView.context) / 3)
        }
    }
}
