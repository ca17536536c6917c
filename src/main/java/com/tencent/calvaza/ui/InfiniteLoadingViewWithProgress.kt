/*
 * A loading view that acts as the pull-to-refresh layout's callback. onPull keeps the drawable in
 * Pulling and maps the pull offset into pullingProgress. doRefresh switches the drawable to Fling
 * and starts the timed animation.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.tencent.calvaza.eink.R

class InfiniteLoadingViewWithProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : InfiniteLoadingView(context, attrs), QMUIPullRefreshLayout.a_2 {

    /**
     * Assigned inside createDrawable, which the parent constructor calls before this class
     * initialises. Because it is lateinit with no initializer, it keeps that value afterwards.
     */
    private lateinit var mDrawableWithProgress: InfiniteLoadingDrawableWithProgress
    var mLoadingStartTop = 0
    var mLoadingEndTop = 0

    init {
        mLoadingStartTop = context.resources.getDimensionPixelSize(R.dimen.timeline_infinite_loading_start_anim_offset)
        mLoadingEndTop = context.resources.getDimensionPixelSize(R.dimen.timeline_infinite_loading_end_anim_offset)
    }

    override fun createDrawable(): InfiniteLoadingDrawable {
        mDrawableWithProgress = InfiniteLoadingDrawableWithProgress(context)
        return mDrawableWithProgress
    }

    override fun doRefresh() {
        mDrawableWithProgress.state = InfiniteLoadingDrawableWithProgress.State.Fling
        mDrawableWithProgress.start()
    }

    override fun onPull(scrollTop: Int, totalDragDistance: Int, pullDistance: Int) {
        mDrawableWithProgress.state = InfiniteLoadingDrawableWithProgress.State.Pulling
        // Negative pulls count as zero. With a start of 10 and an end of 110, scrollTop 0 and
        // pullDistance 60 give an offset of 60 and a progress of 0.5. Offsets below 10 give 0, and
        // offsets above 110 give 1.
        val offset = scrollTop + pullDistance.coerceAtLeast(0)
        val progress = if (offset < mLoadingStartTop) {
            0f
        } else {
            if (offset > mLoadingEndTop) 1f else ((offset - mLoadingStartTop) / (mLoadingEndTop - mLoadingStartTop).toFloat())
        }
        mDrawableWithProgress.pullingProgress = progress
    }
}
