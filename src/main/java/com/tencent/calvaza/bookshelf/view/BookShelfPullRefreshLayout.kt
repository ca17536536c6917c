/*
 * A pull-to-refresh layout that, when a pull is released at or past the refresh offset, keeps the
 * offset it reached and starts a refresh. onFinishPull stores that offset. While the flag is set,
 * calculateTargetOffset returns the stored offset in place of the parent's result, and both touch
 * handlers consume every event. resetPullFlags clears the state when a pull ends short of the
 * refresh offset or when the view is detached. The refresh indicator is an
 * InfiniteLoadingViewWithProgress sized from dimension resources.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.qmuiteam.qmui.widget.pullRefreshLayout.a
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.InfiniteLoadingViewWithProgress

import org.jetbrains.anko.g_2

class BookShelfPullRefreshLayout : QMUIPullRefreshLayout, g_2 {
    private val _TAG = BookShelfPullRefreshLayout::class.java.simpleName
    // Set once a pull ends past the refresh offset: the target stays at that offset and touches are swallowed
    private var isFinishPull = false
    /**
     * Target offset captured in onFinishPull at release; it is zero whenever isFinishPull is
     * false.
     */
    private var finishPullOffset = 0

    /**
     * While a finished pull is held, the arguments are ignored: a release at 180 with a refresh
     * offset of 150 keeps returning 180 until resetPullFlags runs.
     */
    override fun calculateTargetOffset(target: Int, targetInitOffset: Int, targetRefreshOffset: Int, enableOverPull: Boolean): Int {
        if (Log.isLoggable(loggerTag, 4)) {
            StringBuilder().append(_TAG).append(" calculateTargetOffset, target: ").append(target).append(", targetInitOffset: ").append(targetInitOffset).append(", targetRefreshOffset: ").append(targetRefreshOffset).append(", enableOverPull: ").append(enableOverPull).toString()
        }
        return if (this.isFinishPull) this.finishPullOffset else super.calculateTargetOffset(target, targetInitOffset, targetRefreshOffset, enableOverPull)
    }

    /**
     * The indicator gets its loading start and end tops from h.b with 28 and 48, and its width and
     * height from dimension resources.
     */
    override fun createRefreshView(): View {
        val view = InfiniteLoadingViewWithProgress(getContext())
        with(view) {
            mLoadingStartTop = h.b(getContext(), 28)
            mLoadingEndTop = h.b(getContext(), 48)
            layoutParams = ViewGroup.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.infinite_loading_width_small), getContext().getResources().getDimensionPixelSize(R.dimen.infinite_loading_height_pullrefresh))
        }
        return view
    }

    override val loggerTag: String
        get() = h.a(this as g_2)

    /**
     * Clearing before detaching means a reattached layout does not start with touches swallowed
     * and the offset frozen.
     */
    override fun onDetachedFromWindow() {
        if (Log.isLoggable(loggerTag, 4)) {
            StringBuilder().append(_TAG).append(" onDetachedFromWindow").toString()
        }
        resetPullFlags()
        super.onDetachedFromWindow()
    }

    /**
     * The superclass runs first. A release at or past targetRefreshOffset stores the current
     * offset, calls onRefresh and returns early so the flags stay set. For example, a current
     * offset of 120 against 150 falls through and clears them.
     */
    override fun onFinishPull(vy: Int, refreshInitOffset: Int, refreshEndOffset: Int, refreshViewHeight: Int, targetCurrentOffset: Int, targetInitOffset: Int, targetRefreshOffset: Int) {
        super.onFinishPull(vy, refreshInitOffset, refreshEndOffset, refreshViewHeight, targetCurrentOffset, targetInitOffset, targetRefreshOffset)
        if (Log.isLoggable(loggerTag, 4)) {
            StringBuilder().append(_TAG).append(" onFinishPull, vy: ").append(vy).append(", refreshInitOffset: ").append(refreshInitOffset).append("refreshEndOffset: ").append(refreshEndOffset).append(", refreshViewHeight: ").append(refreshViewHeight).append(", ").append("targetCurrentOffset: ").append(targetCurrentOffset).append(", targetRefreshOffset: ").append(targetRefreshOffset).toString()
        }
        if (targetCurrentOffset >= targetRefreshOffset) {
            this.isFinishPull = true
            this.finishPullOffset = targetCurrentOffset
            onRefresh()
            return
        }
        resetPullFlags()
    }

    private fun resetPullFlags() {
        this.isFinishPull = false
        this.finishPullOffset = 0
    }

    /**
     * Both constructors install the same a() offset calculator right after the parent is built.
     */
    public constructor(context: Context) : super(context) {
        setRefreshOffsetCalculator(a())
    }

    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setRefreshOffsetCalculator(a())
    }

    /**
     * Returning true intercepts every event while held, so children get no touches; onTouchEvent
     * consumes them as well, so the parent's drag handling does not run.
     */
    public override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (isFinishPull) true else super.onInterceptTouchEvent(ev)
    }

    public override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (isFinishPull) true else super.onTouchEvent(ev)
    }
}
