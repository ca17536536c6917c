/*
 * Paints the upper half of an ExchangeBoxLayout card with a drawable stretched by the parent's
 * left, right and top shadow sizes. Its bottom edge stops at the view's own height to meet the
 * bottom box.
 */
package com.tencent.calvaza.exchange.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

class ExchangeTopBox(context: Context, private val parentBox: ExchangeBoxLayout) : LinearLayout(context) {

    init {
        // Cleared so this LinearLayout runs onDraw.
        setWillNotDraw(false)
    }

    private val mBg: Drawable? = ContextCompat.getDrawable(context, 2131231954)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mBg?.setBounds(
            -parentBox.mShadowLeft,
            -parentBox.mShadowTop,
            width + parentBox.mShadowRight,
            height,
        )
        mBg?.draw(canvas)
    }
}
