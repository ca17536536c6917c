/*
 * Wraps a single view in a FrameLayout and keeps a QMUIViewOffsetHelper on it, so offsets set
 * through the helper are reapplied after each layout pass.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.view.View
import android.widget.FrameLayout
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewOffsetHelper

class ReviewDetailScrollLayoutWrapper(val coordinatorLayout: View)  : FrameLayout(coordinatorLayout.context){

    val coordinatorOffsetHelper = QMUIViewOffsetHelper(coordinatorLayout)

    init {
        addView(coordinatorLayout, LayoutParams(matchParent, wrapContent))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Called after super.onLayout has positioned the child, so the helper can reapply its
        // stored offsets.
        coordinatorOffsetHelper.onViewLayout()
    }
}
