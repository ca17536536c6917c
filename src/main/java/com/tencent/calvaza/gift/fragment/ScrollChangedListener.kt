/*
 * Scroll listener that sets the top bar's divider and shadow alpha from the vertical scroll
 * offset, between two dimension offsets.
 */
package com.tencent.calvaza.gift.fragment

import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.tencent.calvaza.eink.R

class ScrollChangedListener(private val fragment: BookBuyGiftFragment) : QMUIObservableScrollView.a {
    override fun onScrollChanged(scrollView: QMUIObservableScrollView?, i: Int, y: Int, i2: Int, i3: Int) {
        // Only runs while the fragment is attached, since it reads the fragment's resources.
        if (fragment.isAttachedToActivity) {
            fragment.mTopBar?.computeAndSetDividerAndShadowAlpha(y,
                    fragment.resources.getDimensionPixelSize(R.dimen.book_detail_alpha_begin_offset),
                    fragment.resources.getDimensionPixelSize(R.dimen.book_detail_alpha_target_offset))
        }
    }
}
