/*
 * An abstract vertical card made of an ExchangeTopBox above an ExchangeBottomBox, with a dashed
 * line drawn at their seam. Both children read the public shadow sizes to size their backgrounds
 * outside their own bounds. Subclasses fill the two halves in onBuildTopBox and onBuildBottomBox,
 * which run from init after both boxes are added. At that point the subclass's own property
 * initializers have not yet run.
 */
package com.tencent.calvaza.exchange.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import e2.f_2
import kotlin.math.min

abstract class ExchangeBoxLayout(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    /**
     * These are public because ExchangeTopBox and ExchangeBottomBox offset their drawable bounds
     * by them.
     */
    val mShadowLeft = f_2.a(context, 30)
    val mShadowRight = f_2.a(context, 30)
    val mShadowTop = f_2.a(context, 32)
    val mShadowBottom = f_2.a(context, 28)

    private val mSeparatorLeftInset = f_2.a(context, 12)
    val mSeparatorRightInset = f_2.a(context, 32)
    private val mSeparatorDashWidth = f_2.a(context, 4)
    private val mSeparatorPaint = Paint()
    private val mTopBox: LinearLayout
    private val mBottomBox: LinearLayout

    init {
        orientation = VERTICAL
        // Turning clipping off lets the children's shadow drawables paint outside their bounds.
        clipChildren = false
        clipToPadding = false
        mSeparatorPaint.style = Paint.Style.STROKE
        mSeparatorPaint.color = ContextCompat.getColor(context, 2131099959)
        mSeparatorPaint.strokeWidth = 1f

        mTopBox = ExchangeTopBox(context, this)
        mBottomBox = ExchangeBottomBox(context, this)
        addView(mTopBox)
        addView(mBottomBox)
        onBuildTopBox(mTopBox)
        onBuildBottomBox(mBottomBox)
    }

    protected abstract fun onBuildTopBox(topBox: LinearLayout)
    protected abstract fun onBuildBottomBox(bottomBox: LinearLayout)


    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        var startX = mSeparatorLeftInset.toFloat()
        // The line sits at the top box's bottom edge, the seam between the two halves.
        val y = mTopBox.bottom.toFloat()
        val endX = (width - mSeparatorRightInset).toFloat()

        val W = endX - startX
        // W = (dash + space) * (n - 1) + dash, every dash as long as every space
        val whole = mSeparatorDashWidth * 2
        // Integer division counts dashes. For example, with a dash of 8 and W 100: 108 / 16 = 6
        // dashes, 11 segments, space ≈ 9.09, and each dash is drawn that long.
        val space = 1f * W / ((mSeparatorDashWidth + W).toInt() / whole * 2 - 1)
        while (startX < endX) {
            // The end is clamped so the last dash never passes the right inset.
            val innerEndX = min(width.toFloat() - mSeparatorRightInset, startX + space)
            canvas.drawLine(startX, y, innerEndX, y, mSeparatorPaint)
            startX = innerEndX + space
        }
    }
}
