/*
 * Draws a stroked ring in the given color, then lets DrawableWithProgressMask draw its own
 * progress content on top. Both steps share mPaint, so draw() switches the paint style between the
 * two. setPercent ignores a value that matches the current position.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log

import com.qmuiteam.qmui.arch.h as QMUIHelper
import com.tencent.calvaza.ui.DrawableWithProgressMask
import com.tencent.calvaza.util.WRLog

class BookLectureDownloadingIcon(context: Context, color: Int,
                                 private val width: Int = QMUIHelper.b(context, 12)) : DrawableWithProgressMask() {
    private val height = width

    init {
        mPaint.isAntiAlias = true
        mPaint.color = color
        mPaint.strokeWidth = QMUIHelper.b(context, 1).toFloat()
    }

    override fun setPercent(delta: Float) {
        // delta is scaled to degrees, so 0.25 gives 90. When that exactly matches
        // mCurrentPosition, the update is logged and dropped without reaching super.
        if (mCurrentPosition == 360 * delta) {
            WRLog.log(Log.INFO, "BookLectureDownloadingIcon", "same percent, $mCurrentPosition, $delta ")
            return
        }
        super.setPercent(delta)
    }

    override fun draw(canvas: Canvas) {
        // Uses STROKE for the ring, then switches back to FILL before super.draw, because the base
        // class draws with the same mPaint.
        mPaint.style = Paint.Style.STROKE
        // The radius is pulled in by half the stroke width so the whole ring stays inside the
        // width-by-width bounds.
        val radius = (Math.min(width, height) / 2.0f) - mPaint.strokeWidth / 2.0f
        canvas.drawCircle(width / 2.0f, height / 2.0f, radius, mPaint)
        mPaint.style = Paint.Style.FILL
        super.draw(canvas)
    }

    override fun getIntrinsicHeight(): Int {
        return height
    }

    override fun getIntrinsicWidth(): Int {
        return width
    }
}
