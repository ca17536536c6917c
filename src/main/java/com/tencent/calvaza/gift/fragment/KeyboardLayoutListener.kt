/*
 * Detects the soft keyboard closing on each layout change. It compares the root view height with
 * the visible window frame, and when the keyboard closes it moves focus away from the gift message
 * field.
 */
package com.tencent.calvaza.gift.fragment

import android.graphics.Rect
import android.view.View
import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.c.r
import com.tencent.calvaza.eink.R

class KeyboardLayoutListener(private val fragment: BookBuyGiftFragment) : View.OnLayoutChangeListener {
    private val rect = Rect()
    /**
     * Holds the last observed open state, so only a change between open and closed gets past the
     * early return.
     */
    private var wasOpened = false

    override fun onLayoutChange(p0: View?, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int) {
        val activityRoot = r.E(fragment.activity)
        activityRoot.getWindowVisibleDisplayFrame(rect)
        val rootView = activityRoot.rootView
        val isOpen = rootView.height - rect.height() > f.dp2px(fragment.activity!!, 100)
        if (isOpen == wasOpened) {
            return
        }
        wasOpened = isOpen
        // Focus moves to focus_thief only when the keyboard closes while the message field holds
        // focus.
        if (!isOpen && (fragment.giftMsgEditText?.isFocused == true)) {
            fragment.mRootView?.findViewById<View>(R.id.focus_thief)?.requestFocus()
        }
    }
}
