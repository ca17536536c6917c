/*
 * Adapts a sticky-section RecyclerView list to QMUI's continuous nested scrolling as the bottom
 * view. An internal scroll listener forwards RecyclerView state changes and offsets to whatever
 * notifier the coordinator injected, while consumeScroll, smoothScrollYBy and stopScroll let the
 * coordinator drive the list. Content height and offset range are both read from the
 * RecyclerView's computed vertical scroll range, so they only mean something once an adapter and
 * layout manager are attached.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedBottomView
import com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedScrollCommon
import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout
import kotlin.math.max

class ContinuousBottomFoldLayout(context: Context) : QMUIStickySectionLayout(context), IQMUIContinuousNestedBottomView {
    /**
     * Reused out-array for dispatchNestedPreScroll; index 1 receives the vertical distance the
     * nested parent took.
     */
    private val mScrollConsumed = IntArray(2)
    private var mOnScrollNotifier: IQMUIContinuousNestedScrollCommon.OnScrollNotifier? = null

    init {
        recyclerView.isVerticalScrollBarEnabled = false
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Until injectScrollNotifier supplies a notifier, scroll state changes are
                // dropped.
                val notifier = mOnScrollNotifier ?: return
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> notifier.onScrollStateChange(recyclerView,
                            IQMUIContinuousNestedScrollCommon.SCROLL_STATE_DRAGGING)
                    RecyclerView.SCROLL_STATE_IDLE -> notifier.onScrollStateChange(recyclerView,
                            IQMUIContinuousNestedScrollCommon.SCROLL_STATE_IDLE)
                    RecyclerView.SCROLL_STATE_SETTLING -> notifier.onScrollStateChange(recyclerView,
                            IQMUIContinuousNestedScrollCommon.SCROLL_STATE_SETTLING)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val notifier = mOnScrollNotifier ?: return
                // Reports the current offset and the largest offset; max clamps at 0 so content
                // shorter than the list gives 0, e.g. a scroll range of 800 in a 1000-high list
                // reports 0 instead of -200.
                notifier.notify(recyclerView.computeVerticalScrollOffset(),
                        max(0, recyclerView.computeVerticalScrollRange() - recyclerView.height))
            }
        })
    }

    override fun consumeScroll(dyUnconsumed: Int) {
        var dyLeft = dyUnconsumed
        when (dyUnconsumed) {
            // The two extreme values act as sentinels: MIN_VALUE jumps to the first item and
            // MAX_VALUE to the last, with no nested dispatch, and with no adapter MAX_VALUE does
            // nothing.
            Int.MIN_VALUE -> {
                recyclerView.scrollToPosition(0)
            }
            Int.MAX_VALUE -> {
                recyclerView.adapter?.let {
                    recyclerView.scrollToPosition(it.itemCount - 1)
                }
            }
            else -> {
                var isCool = false
                // Only when no touch nested scroll is running does this method open one, let the
                // parent pre-consume, and close it again; isCool records that it owns that
                // session. Example: dy 100, parent takes 30, list scrolls 70; inside an existing
                // session the list scrolls the full 100.
                if (!recyclerView.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH)) {
                    recyclerView.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
                    mScrollConsumed[0] = 0
                    mScrollConsumed[1] = 0
                    recyclerView.dispatchNestedPreScroll(0, dyUnconsumed, mScrollConsumed, null, ViewCompat.TYPE_TOUCH)
                    dyLeft = dyUnconsumed - mScrollConsumed[1]
                    isCool = true
                }
                recyclerView.scrollBy(0, dyLeft)
                if (isCool) {
                    recyclerView.stopNestedScroll(ViewCompat.TYPE_TOUCH)
                }
            }
        }
    }

    override fun restoreScrollInfo(bundle: Bundle) {
    }

    override fun getContentHeight(): Int {
        recyclerView.adapter ?: return 0

        recyclerView.layoutManager ?: return 0

        val rangeH = recyclerView.computeVerticalScrollRange()
        // -1: the content is taller than the view and scrolls by itself
        return if (rangeH > height) {
            -1
        } else {
            rangeH
        }
    }

    override fun getCurrentScroll(): Int {
        return recyclerView.computeVerticalScrollOffset()
    }

    override fun saveScrollInfo(bundle: Bundle) {
    }

    override fun injectScrollNotifier(notifier: IQMUIContinuousNestedScrollCommon.OnScrollNotifier?) {
        mOnScrollNotifier = notifier
    }

    override fun getScrollOffsetRange(): Int {
        return max(0, recyclerView.computeVerticalScrollRange() - height)
    }

    override fun smoothScrollYBy(dy: Int, duration: Int) {
        // A non-touch nested scroll is opened before the animation starts, so the animated scroll
        // runs inside a nested session.
        recyclerView.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH)
        recyclerView.smoothScrollBy(0, dy, null)
    }

    override fun stopScroll() {
        recyclerView.stopScroll()
    }
}
