/*
 * A RelativeLayout that takes part in QMUI's window-inset handling. Every constructor registers
 * the view through QMUIWindowInsetHelper.apply, and both inset callbacks, one for
 * WindowInsetsCompat and one for a Rect, return whatever the helper's default implementation
 * returns for this view.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.WindowInsetsCompat
import com.qmuiteam.qmui.util.QMUIWindowInsetHelper
import com.qmuiteam.qmui.widget.IWindowInsetLayout

@StabilityInferred(parameters = 0)
class ApplyWindowInsetsRelativeLayout : RelativeLayout, IWindowInsetLayout {
    /**
     * Each of the three constructors makes the same apply call, so the view is registered in the
     * same way whether it is built in code or inflated from XML.
     */
    constructor(context: Context) : super(context) {
        QMUIWindowInsetHelper.apply(this)
    }

    override fun applySystemWindowInsets21(insets: WindowInsetsCompat?): WindowInsetsCompat {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets21(this, insets)
    }

    override fun applySystemWindowInsets19(insets: Rect?): Boolean {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets19(this, insets)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        QMUIWindowInsetHelper.apply(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr) {
        QMUIWindowInsetHelper.apply(this)
    }
}
