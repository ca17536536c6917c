/*
 * Paints the lower half of an ExchangeBoxLayout card. A diagonal gradient is drawn inside the
 * padding, then a background drawable is stretched past the view's bounds by the parent's left,
 * right and bottom shadow sizes, so it overlaps the gradient.
 */
package com.tencent.calvaza.exchange.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import e2.f_2

class ExchangeBottomBox(context: Context, private val parentBox: ExchangeBoxLayout) :
    LinearLayout(context) {

    private val mBg: Drawable? = ContextCompat.getDrawable(context, 2131231953)
    private val mPadding = f_2.a(context, 12)
    private val mGradientDrawable = GradientDrawable()

    init {
        // A LinearLayout skips onDraw unless this is cleared, and the gradient and background
        // would never paint.
        setWillNotDraw(false)
        // There is no top padding, so content starts right at the seam with the top box.
        setPadding(mPadding, 0, mPadding, mPadding)
        mGradientDrawable.colors = intArrayOf(
            0xfff4f5f7.toInt(),
            ContextCompat.getColor(context, 2131099797)
        )
        mGradientDrawable.orientation = GradientDrawable.Orientation.TL_BR
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For example, a width of 300 with an mPadding of 36 fills x 36..264, down to height minus
        // 36.
        mGradientDrawable.setBounds(
            mPadding,
            0,
            width - mPadding,
            height - mPadding
        )
        mGradientDrawable.draw(canvas)
        // The top edge stays at 0 because the upward shadow belongs to the top box's drawable.
        mBg?.setBounds(
            -parentBox.mShadowLeft,
            0,
            width + parentBox.mShadowRight,
            height + parentBox.mShadowBottom
        )
        mBg?.draw(canvas)
    }
}
