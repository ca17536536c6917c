/*
 * A RelativeLayout implementing d_2 that passes both inset callbacks to r.a along with itself and
 * the received insets, returning r.a's result unchanged. fitSystemWindows keeps the RelativeLayout
 * behaviour.
 */
package com.tencent.calvaza.review.sense.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.view.WindowInsetsCompat
import com.qmuiteam.qmui.util.r
import com.qmuiteam.qmui.widget.d_2

class ApplyWindowInsetsRelativeLayout : RelativeLayout, d_2 {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun fitSystemWindows(insets: Rect): Boolean {
        return super.fitSystemWindows(insets)
    }

    override fun applySystemWindowInsets21(insets: WindowInsetsCompat?): WindowInsetsCompat? {
        return r.a(this, insets)
    }

    override fun applySystemWindowInsets19(insets: Rect?): Boolean {
        return r.a(this, insets)
    }
}
