/*
 * Pull-to-refresh header for QMUIPullRefreshLayout that drives the progress-aware spinner. onPull
 * maps the header position to pullingProgress in Pulling state. doRefresh switches to Fling and
 * starts the timed animation, which then settles into Looping.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.util.AttributeSet

import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.tencent.calvaza.ui.R

class InfiniteLoadingViewWithProgress : InfiniteLoadingView, QMUIPullRefreshLayout.IRefreshView {
    /**
     * Assigned from createDrawable while the base class initializes. Because it is lateinit with
     * no initializer, it keeps that value afterwards.
     */
    private lateinit var mDrawableWithProgress: InfiniteLoadingDrawableWithProgress

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var mLoadingStartTop = context.resources.getDimensionPixelSize(R.dimen.timeline_infinite_loading_start_anim_offset)
    var mLoadingEndTop = context.resources.getDimensionPixelSize(R.dimen.timeline_infinite_loading_end_anim_offset)

    override fun createDrawable(): InfiniteLoadingDrawable {
        mDrawableWithProgress = InfiniteLoadingDrawableWithProgress(context)
        return mDrawableWithProgress
    }

    override fun doRefresh() {
        mDrawableWithProgress.state = InfiniteLoadingDrawableWithProgress.State.Fling
        mDrawableWithProgress.start()
    }

    override fun onPull(offset: Int, height: Int, extendHeight: Int) {
        mDrawableWithProgress.state = InfiniteLoadingDrawableWithProgress.State.Pulling
        // A negative extendHeight is clamped to zero before it is added to the offset.
        val top = offset + maxOf(0, extendHeight)
        // Clamps top to the start..end window and scales it linearly. With start 100, end 200 and
        // top 150, progress is 50 / 100 = 0.5; below start it is 0, and above end it is 1.
        val progress = when {
            top < mLoadingStartTop -> 0f
            top > mLoadingEndTop -> 1f
            else -> (top - mLoadingStartTop).toFloat() / (mLoadingEndTop - mLoadingStartTop).toFloat()
        }
        mDrawableWithProgress.pullingProgress = progress
    }
}
