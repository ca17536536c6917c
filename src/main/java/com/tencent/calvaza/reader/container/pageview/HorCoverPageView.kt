/*
 * Draws a rounded black stroke frame, at low alpha, over a cover page after its children are
 * drawn, inset from the view edges by a fixed margin plus a per-edge value taken from i for this
 * view.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import androidx.core.content.a

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.i

import kotlin.jvm.JvmOverloads

open class HorCoverPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Boolean = false) : BaseCoverPageView(context, attrs, defStyle) {

    /**
     * Alpha applied to the black border color: 0x33 is 51 of 255, so the frame is drawn at about
     * 20% opacity.
     */
    private var mPageBorderColorAlpha: Int = 0x33

    /**
     * Reused on every draw so that dispatchDraw allocates no RectF per frame.
     */
    private val mTempRectF = RectF()
    private val pageBorderPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = h.b(context, 2).toFloat()
        isAntiAlias = true
    }
    private val pageBorderMargin = h.b(context, 12).toFloat()
    private val pageBorderRadius = h.b(context, 30).toFloat()

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the frame sits on top of the page content.
        super.dispatchDraw(canvas)
        mTempRectF.set(pageBorderMargin + i.c(this), pageBorderMargin + i.f(this), width - pageBorderMargin + i.e(this), height - pageBorderMargin + i.b(this))
        // The color is rebuilt on each draw, so a new mPageBorderColorAlpha value shows on the
        // next redraw.
        pageBorderPaint.color = androidx.core.graphics.ColorUtils.setAlphaComponent(a.a(context, com.tencent.calvaza.aidl.R.color.black), mPageBorderColorAlpha)
        canvas.drawRoundRect(mTempRectF, pageBorderRadius, pageBorderRadius, pageBorderPaint)
    }
}
