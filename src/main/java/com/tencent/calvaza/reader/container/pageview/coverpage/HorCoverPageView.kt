/*
 * Draws a rounded, translucent black border around the cover page, on top of the views drawn by
 * BaseCoverPageView. The border is drawn after the children, inset by a margin from resources plus
 * the notch safe insets. The paint, the rectangle and the measurements are created once and reused
 * on every draw.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.tencent.calvaza.eink.R
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

open class HorCoverPageView @JvmOverloads constructor(context: Context, forcePortrait: Boolean = false): BaseCoverPageView(context, forcePortrait) {
    private val mTempRectF = RectF()

    /**
     * The border width is 2dp, converted to pixels. The paint strokes it centred on the path, so
     * the rectangle below is moved in by half this width on each side.
     */
    private val borderWidth = context.dip(2).toFloat()
    private val pageBorderPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
        isAntiAlias = true
    }

    private var mPageBorderColor = Color.parseColor("#1A000000")
    private val pageBorderMargin = context.dimen(R.dimen.reader_cover_page_border_margin)
    private val pageBorderRadius = context.dip(30).toFloat()

    /**
     * Overrides the base class's bottom safe margin with -1.
     */
    override fun getBottomSafeMargin(): Int = -1

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Worked case: with a 20px margin, no insets, a 4px border and a width of 1000, left = 20
        // + 0 + 2 = 22 and right = 1000 - 20 + 0 - 2 = 978. The outer edge of the stroke then
        // lands exactly on the margin lines.
        mTempRectF.set(
                pageBorderMargin + QMUINotchHelper.getSafeInsetLeft(this) + borderWidth / 2,
                pageBorderMargin + QMUINotchHelper.getSafeInsetTop(this) + borderWidth / 2,
                width - pageBorderMargin + QMUINotchHelper.getSafeInsetRight(this) - borderWidth / 2,
                height - pageBorderMargin + QMUINotchHelper.getSafeInsetBottom(this) - borderWidth / 2
        )
        pageBorderPaint.color = mPageBorderColor
        // Corners use a 30dp radius on both axes.
        canvas.drawRoundRect(mTempRectF, pageBorderRadius, pageBorderRadius, pageBorderPaint)
    }
}
