/*
 * Folds the buy-options panel whenever the scroll view reaches its very top, and ignores every
 * other scroll position.
 */
package com.tencent.calvaza.membership.fragment

import com.qmuiteam.qmui.widget.QMUIObservableScrollView

internal class BuyOptionsScrollListener(private val fragment: MemberCardFragment) : QMUIObservableScrollView.a{
    override fun onScrollChanged(scrollView: QMUIObservableScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
        when (y){
            0 -> fragment.foldBuyOptionsView()
        }
    }
}
