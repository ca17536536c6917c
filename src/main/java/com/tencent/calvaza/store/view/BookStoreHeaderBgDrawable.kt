/*
 * Fills its bounds with a vertical colour gradient shaped as a rectangle whose bottom edge bulges
 * into a curve. onBoundsChange rebuilds the path and the gradient shader, and draw only paints
 * that cached path, so nothing shows until bounds are set.
 */
package com.tencent.calvaza.store.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable

class BookStoreHeaderBgDrawable(private val fromColor: Int,
                                private val toColor: Int,
                                private val ovalHeight: Int)
    : Drawable() {

    private val mPaint: Paint
    private val path: Path

    init {
        path = Path()

        mPaint = Paint()
        mPaint.color = Color.WHITE
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, mPaint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        val left = bounds.left.toFloat()
        val top = bounds.top.toFloat()
        val right = bounds.right.toFloat()
        val bottom = bounds.bottom.toFloat()
        // The curve starts ovalHeight above the bottom, clamped to the top when ovalHeight is
        // taller than the bounds.
        val ovalTop = Math.max(bottom - ovalHeight, top)
        path.reset()
        path.moveTo(left, top)
        path.lineTo(right, top)
        path.lineTo(right, ovalTop)
        // Two quadratic curves meet at the bottom centre. For bounds 400 wide and 200 tall with
        // ovalHeight 40, they run from (400,160) via control point (300,200) to (200,200), then
        // via (100,200) to (0,160).
        path.quadTo((right - left) * 3 / 4f + left, bottom, (right + left) / 2f, bottom)
        path.quadTo((right - left) / 4f + left, bottom, left, ovalTop)
        path.close()

        // The gradient runs from fromColor at the top to toColor at the bottom, holding the end
        // colours beyond those points.
        mPaint.shader = LinearGradient(0f, top, 0f, bottom, fromColor, toColor, Shader.TileMode.CLAMP)
    }
}
