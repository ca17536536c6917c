/*
 * A blank page placeholder that meets the page-view and touch interfaces without doing anything:
 * it consumes every touch, never intercepts, and cancel is empty.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.view.MotionEvent
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.domain.Page

class EmptyPageView(context: Context) : QMUIFrameLayout(context), PageViewInf, TouchInterface {
    override var page: Page = Page()
    override var actionHandler: PageViewActionDelegate? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // onLogicTouchEvent does nothing, so returning true just swallows the gesture and keeps it
        // from child views.
        onLogicTouchEvent(ev)
        return true
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        return false
    }

    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun cancel() {

    }

}
