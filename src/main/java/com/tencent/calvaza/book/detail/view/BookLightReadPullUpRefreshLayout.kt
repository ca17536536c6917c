/*
 * A pull-up refresh layout that uses a wrap-content PullUpRefreshView as its indicator, sets a
 * drag rate of 0.45 and supplies its own rule for the refresh view's offset while dragging.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout

import org.jetbrains.anko.cd

class BookLightReadPullUpRefreshLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : PullUpRefreshLayout(context, attrs, defStyleAttr) {
    override fun createRefreshView(): View = PullUpRefreshView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    init {
        setDragRate(0.45f)
        val initSecondRefreshOffset = 8 + f.dp2px(context, 8)
        setRefreshOffsetCalculator(object : QMUIPullRefreshLayout.d {
            override fun calculateRefreshOffset(headerOffset: Int, footerOffset: Int, finalOffset: Int, currentDragDistance: Int, refreshOffset: Int, maxDragY: Int): Int {
                // Past the threshold, the extra offset follows half of the additional drag distance
                val secondOffset = if (currentDragDistance < -finalOffset - 4 * initSecondRefreshOffset)
                    -(currentDragDistance + finalOffset) / 2 - initSecondRefreshOffset else initSecondRefreshOffset
                // With finalOffset 100 and initSecondRefreshOffset 32, the threshold is a drag
                // below -228. A drag of -300 gives secondOffset 100 - 32 = 68 and returns
                // headerOffset - 232. At -228 it gives 64 - 32 = 32, matching the flat value, so
                // the offset has no jump at the threshold.
                return headerOffset + currentDragDistance + secondOffset
            }
        })
        // Negative like the drag distances the calculator handles, and built from the same
        // initSecondRefreshOffset plus 8.
        targetRefreshOffset = -(8 + initSecondRefreshOffset + cd.D(context, 60))
    }
}
