/*
 * Back button handler that hides the keyboard before popping the fragment back stack.
 */
package com.tencent.calvaza.gift.fragment

import android.view.View

internal class TopbarBackClickListener(private val fragment: BookBuyGiftFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.hideKeyBoard()
        fragment.popBackStack()
    }
}
