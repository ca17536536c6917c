/*
 * Spinner drawable that draws 12 round-capped spokes around a centre at half the shorter bounds
 * side. Each spoke is more opaque than the one before. The whole ring turns once per 1200 ms loop
 * driven by WRAnimateDrawable. Alpha and color filter requests are ignored.
 */
package com.tencent.calvaza.ui.base

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect

open class WRLoadingDrawable(private val color: Int) : WRAnimateDrawable() {

    private var mSize: Float = 0.toFloat()

    private val mPaint: Paint = Paint().apply {
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
        color = this@WRLoadingDrawable.color
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun getDuration(): Long = 1200

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        mSize = Math.min(bounds.width(), bounds.height()).toFloat()
    }

    override fun onOneLoopFinish() {
    }

    override fun onDrawProgress(canvas: Canvas, progress: Float) {
        // Saving and restoring keeps this method's rotations and translations off the caller's
        // canvas.
        val cnt = canvas.save()
        // Stroke width is a twelfth of the size and spoke length a sixth. For size 120 that gives
        // strokes 10 wide and 20 long.
        val canvasRadius = mSize / LINE_COUNT
        val canvasHeight = mSize / 6
        mPaint.strokeWidth = canvasRadius
        canvas.rotate((360 * progress).toFloat(), mSize / 2, mSize / 2)
        canvas.translate(mSize / 2, mSize / 2)
        for (i in 0 until LINE_COUNT) {
            canvas.rotate(DEGREE_PER_LINE.toFloat())
            // Alpha runs from 21 for the first spoke to 255 for the twelfth.
            mPaint.alpha = ((i + 1) * 255f / LINE_COUNT).toInt()
            // The spoke starts half a stroke inside the edge, so its round cap ends at the edge.
            // The next translate returns to the centre before the next rotation.
            canvas.translate(0f, -mSize / 2 + canvasRadius / 2)
            canvas.drawLine(0f, 0f, 0f, canvasHeight, mPaint)
            canvas.translate(0f, mSize / 2 - canvasRadius / 2)
        }
        canvas.restoreToCount(cnt)
    }

    companion object {

        private val LINE_COUNT = 12

        private val DEGREE_PER_LINE = 360 / LINE_COUNT
    }
}
