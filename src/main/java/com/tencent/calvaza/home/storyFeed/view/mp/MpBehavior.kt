package com.tencent.calvaza.home.storyFeed.view.mp

import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopAreaBehavior

/**
 * Behavior of an MP article's top area (the web view with its header).
 *
 * In green type (the article is read page by page) the top area never takes a touch stream for
 * itself: taps and flings go to the page-turn gesture detector and the bottom bar pages the
 * article. isReplaceCancelActionWithMoveActionForWebView() tells whether a touch stream taken away
 * from the web view should end there with a move instead of a cancel (a cancel clears the web
 * view's text selection).
 */
class MpBehavior(context: Context) : QMUIContinuousNestedTopAreaBehavior(context) {

    private var greenType = false

    private var replaceCancelActionWithMoveActionForWebView = true

    fun setGreenType(greenType: Boolean) {
        this.greenType = greenType
    }

    fun isReplaceCancelActionWithMoveActionForWebView(): Boolean = replaceCancelActionWithMoveActionForWebView

    fun setReplaceCancelActionWithMoveActionForWebView(replace: Boolean) {
        replaceCancelActionWithMoveActionForWebView = replace
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: View, ev: MotionEvent): Boolean {
        if (greenType) {
            return false
        }
        return super.onInterceptTouchEvent(parent, child, ev)
    }
}
