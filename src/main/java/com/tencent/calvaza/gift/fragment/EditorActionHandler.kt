/*
 * Closes the keyboard when the gift message editor reports Done or Next, and moves focus to the
 * focus_thief view.
 */
package com.tencent.calvaza.gift.fragment

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.tencent.calvaza.eink.R

internal class EditorActionHandler(private val fragment: BookBuyGiftFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
        // Returning false leaves other actions to the default handling; returning true marks Done
        // or Next as consumed.
        if (p1 != EditorInfo.IME_ACTION_DONE && p1 != EditorInfo.IME_ACTION_NEXT) {
            return false
        } else {
            fragment.hideKeyBoard()
            fragment.mRootView?.findViewById<View>(R.id.focus_thief)?.requestFocus()
            return true
        }
    }
}
