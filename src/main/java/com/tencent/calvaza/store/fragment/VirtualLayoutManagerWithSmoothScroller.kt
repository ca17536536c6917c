/*
 * Acts as a VirtualLayoutManager whose smooth scroll ends with the target item's top edge aligned
 * to the top of the list. The default LinearSmoothScroller only scrolls far enough to bring the
 * item into view.
 */
package com.tencent.calvaza.store.fragment

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.VirtualLayoutManager

class VirtualLayoutManagerWithSmoothScroller @JvmOverloads
constructor(context: Context, orientation: Int = 1, reverseLayout: Boolean = false)
    : VirtualLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val linearSmoothScroller = TopSnappedSmoothScroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    private inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * SNAP_TO_START aligns the child's top with the parent's top, even when the item is
         * already partly visible.
         */
        override fun getVerticalSnapPreference() = SNAP_TO_START
    }
}
