/*
 * Configures a popup with a white background, an arrow, a black border and rounded corners, which
 * the caller builds from a context with a fixed width and height. Outside touches do not close it,
 * and its window is not focusable. Every dismissal calls showFullMask(false) on the MaskCall
 * watchers.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.qbar.R
import com.tencent.calvaza.compose.ComposePopup
import com.tencent.calvaza.maskview.MaskCall
import moai.core.watcher.Watchers

class CategoryPopup constructor(context: Context, width: Int, height: Int)
    : ComposePopup(context, width, height) {
    // isShowing comes from QMUIBasePopup (it reads the window).

    private val offsetY: Int = context.dip(11)

    init {
        // A PopupWindow that is not focusable does not take input focus, so keys such as back go
        // to the window underneath.
        mWindow.setFocusable(false)
        // Because dismissIfOutsideTouch is false, closing is left to callers of dismiss, and each
        // close runs the showFullMask(false) callback.
        bgColor(Color.WHITE)
                .arrow(true)
                .borderColor(ContextCompat.getColor(context, R.color.black))
                .offsetYIfBottom(offsetY)
                .edgeProtection(context.dip(20), context.dip(150), context.dip(20), context.dip(166))
                .customAnimStyle(R.style.PopupWindowAnimation)
                .arrowSize(context.dip(16), context.dip(8))
                .borderWidth(context.dimen(R.dimen.border_width))
                .radius(context.dip(16))
                .dismissIfOutsideTouch(false)
                .onDismiss { Watchers.of(MaskCall::class.java).showFullMask(false) }
    }
}
