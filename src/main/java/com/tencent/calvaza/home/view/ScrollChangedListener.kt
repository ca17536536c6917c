/*
 * Drives the top bar's title animation from the personal page's vertical scroll offset.
 */
package com.tencent.calvaza.home.view

import android.content.Context

import com.qmuiteam.qmui.d.f
import com.qmuiteam.qmui.widget.QMUIObservableScrollView

/**
 * 个人页面-主页面-滚动时切换 TopBar 标题的显示
 */
internal class ScrollChangedListener (private val personalView: PersonalView,
                                      private val context: Context
) : QMUIObservableScrollView.a_2 {
    override fun onScrollChanged(scrollView: QMUIObservableScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
        // The result is true only when y exceeds username height plus avatar height plus
        // f.t(context, 20); for example, heights 60 and 200 give 260 plus that term.
        personalView.mTopBar.animateTitleView(y > personalView.mUsernameTv.height + personalView.mAvatarImageView.height + f.t(context, 20))
    }
}
