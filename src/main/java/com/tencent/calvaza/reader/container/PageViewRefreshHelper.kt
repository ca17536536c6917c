/*
 * Re-runs measure and layout on one view in place, using the size it already has. Both public
 * methods first flag the view for layout, or with forceAll its whole tree through WRUIUtil. They
 * then remeasure from the view's current measured size. One keeps width and height exact. The
 * other keeps the width, lets the height follow the content and reports height changes through a
 * callback.
 */
package com.tencent.calvaza.reader.container

import android.view.View
import com.tencent.calvaza.util.WRUIUtil

class PageViewRefreshHelper(val pageView: View) {

    /**
     * Height seen at the previous wrap-content refresh, starting from the height measured at
     * construction.
     */
    private var lastMeasureHeight = pageView.measuredHeight

    private fun doRefreshFixSize() {
        // size is invalid, no need to refresh
        if (pageView.measuredWidth == 0 || pageView.measuredHeight == 0) {
            return
        }
        // Passing the last measured size as EXACTLY specs keeps the view's size, so only its
        // content is laid out again.
        pageView.measure(
            View.MeasureSpec.makeMeasureSpec(
                pageView.measuredWidth,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(pageView.measuredHeight, View.MeasureSpec.EXACTLY)
        )
        pageView.layout(
            pageView.left, pageView.top,
            pageView.left + pageView.measuredWidth, pageView.top + pageView.measuredHeight
        )
    }

    private fun doRefreshHeightWrapContent(heightChangeAction: (current: Int, prev: Int) -> Unit) {
        // size is invalid, no need to refresh
        if (pageView.measuredWidth == 0) {
            return
        }
        // With an UNSPECIFIED height the view chooses its own content height; the previous height
        // passed here is only a hint.
        pageView.measure(
            View.MeasureSpec.makeMeasureSpec(
                pageView.measuredWidth,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                pageView.measuredHeight,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        pageView.layout(
            pageView.left, pageView.top,
            pageView.left + pageView.measuredWidth, pageView.top + pageView.measuredHeight
        )
        pageView.invalidate()
        // The callback runs only when the height changes, so going from 300 to 420 calls it with
        // (420, 300).
        if (lastMeasureHeight != pageView.measuredHeight) {
            val old = lastMeasureHeight
            lastMeasureHeight = pageView.measuredHeight
            heightChangeAction(lastMeasureHeight, old)
        }
    }

    /**
     * 按固定大小重新布局
     */
    fun refreshFixSize(forceAll: Boolean = false) {
        // Flagging layout first stops measure from being skipped when the specs match the previous
        // ones.
        if (forceAll) {
            WRUIUtil.deepForceLayout(pageView)
        } else {
            pageView.forceLayout()
        }
        doRefreshFixSize()
    }

    /**
     * 按高度自适应重新布局
     */
    fun refreshHeightWrapContent(
        doInvalidate: (current: Int, prev: Int) -> Unit,
        forceAll: Boolean = false
    ) {
        if (forceAll) {
            WRUIUtil.deepForceLayout(pageView)
        } else {
            pageView.forceLayout()
        }
        doRefreshHeightWrapContent(doInvalidate)
    }

}
