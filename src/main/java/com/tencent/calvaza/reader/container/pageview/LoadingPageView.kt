/*
 * A page view that shows a themed empty view while a page loads, passing each touch both to the
 * normal view dispatch and to a TouchHandler. Setting the page or the action delegate shows the
 * view again. Layout requests within one burst collapse into a single posted refresh through a
 * lazily created PageViewRefreshHelper.
 */
package com.tencent.calvaza.reader.container.pageview

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import com.tencent.calvaza.reader.container.PageViewRefreshHelper
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.domain.Page

class LoadingPageView(context: Context) : ThemeEmptyView(context), PageViewInf, DrawViewCallback, TouchInterface {
    override var page: Page = Page()
        set(value) {
            field = value
            super.show(true)
        }
    override var actionHandler: PageViewActionDelegate? = null
        set(delegate) {
            field = delegate
            reDraw()
        }
    private val mTouchHandler: TouchHandler
    private var pageViewRefreshHelper: PageViewRefreshHelper? = null
    private var refreshCount: Int = 0

    init {
        this.mTouchHandler = TouchHandler()
    }

    private fun refresh() {
        if (this.pageViewRefreshHelper == null) {
            this.pageViewRefreshHelper = PageViewRefreshHelper(this)
        }
        // The helper is created on the first refresh and reused after that.
        this.pageViewRefreshHelper!!.refreshFixSize(false)
    }

    override fun cancel() {
        this.mTouchHandler.cancel()
    }

    /**
     * Every event is consumed, whatever the handlers return.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onLogicTouchEvent(ev)
        return true
    }

    override fun getBottomSafeMargin(): Int {
        return -1
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        return this.mTouchHandler.interceptTouch(ev)
    }

    override fun invalidateExtra() {
        reDraw()
    }

    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        // Calling super here avoids re-entering this class's dispatchTouchEvent, which calls back
        // into this method.
        super.dispatchTouchEvent(ev)
        this.mTouchHandler.onLogicTouchEvent(ev)
        return false
    }

    override fun reDraw() {
        show(true)
    }

    @SuppressLint("MissingSuperCall")
    override fun requestLayout() {
        // For example, three calls before the posted runnable runs count 1, 2, 3, but only the
        // first one posts. The runnable resets the count to 0 and refreshes once. Super is never
        // called, so no standard layout pass is requested.
        this.refreshCount++
        if (this.refreshCount == 1) {
            post(Runnable {
                this.refreshCount = 0
                refresh()
            })
        }
    }

    override fun resetTouch() {
        this.mTouchHandler.resetTouch()
    }

    companion object {
        private const val TAG: String = "LoadingPageView"
    }
}
