/*
 * Folds the buy-options panel on click, passing true where BuyOptionsScrollListener passes no
 * argument.
 */
package com.tencent.calvaza.membership.fragment

import android.view.View

internal class FoldBuyOptionsClickListener(private val fragment: MemberCardFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.foldBuyOptionsView(true)
    }
}
