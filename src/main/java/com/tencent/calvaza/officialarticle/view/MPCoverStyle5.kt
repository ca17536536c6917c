/*
 * Draws a cover with a full-width picture band from y 192 to 195 px above the bottom, and a black
 * title of at most two lines below it, left-aligned at padding. onDrawTitle breaks the title with
 * Tools.breakLineLimitCount, keeps as many lines as titleBreakPoints has entries, takes the first
 * baseline from Tools.firstLineBaselineBelowY starting at titleTop, and steps down one line height
 * per line. onDrawLine appends an ellipsis after the last line when text was cut.
 */
package com.tencent.calvaza.officialarticle.view

import android.graphics.Canvas
import android.graphics.Paint
import com.tencent.calvaza.model.domain.MPCover

class MPCoverStyle5 : MPCoverStyle() {
    private val picBottom = COVER_HEIGHT - 195
    private val picRight = COVER_WIDTH
    private val picTop = 192
    private val titleTextSize = 45
    private val titleColor = 0xFF000000.toInt()
    private val titleBreakPoints = intArrayOf(6, 6)
    /**
     * Derived from picBottom, so the title always starts 29 px under the picture and moves with
     * it.
     */
    private val titleTop: Int = picBottom + 29
    private val titleMarginLeft: Float = padding.toFloat()
    private var titleLineSpacingExtra = 0
    private var picLeft = 0

    private fun onDrawLine(s: String, canvas: Canvas, paint: Paint, fontMetrics: Paint.FontMetricsInt, titleBaseline: Float, needEllipsize: Boolean) {
        canvas.drawText(s, titleMarginLeft, titleBaseline, paint)
        if (needEllipsize) {
            val w = Tools.getStringWidth(s, paint)
            // The ellipsis starts at the measured width of the line, directly after its last
            // character.
            canvas.drawText(ellipsize, 0F + titleMarginLeft + w, titleBaseline, paint)
        }
    }

    override fun onDrawPic(mpCover: MPCover, canvas: Canvas) {
        rect1.set(
                picLeft,
                picTop,
                picRight,
                picBottom)
        drawPic(canvas, rect1)
    }

    override fun onDrawTitle(mpCover: MPCover, canvas: Canvas) {
        mpCover.title?.let { title ->
            paint.color = titleColor
            paint.textSize = titleTextSize.toFloat()
            paint.style = Paint.Style.FILL
            val fontMetrics = paint.fontMetricsInt
            val heightPerLine = fontMetrics.descent - fontMetrics.ascent
            val lines = Tools.breakLineLimitCount(title, titleBreakPoints)
            val lineCount = Math.min(lines.size, titleBreakPoints.size)
            // True only when breaking produced more than two lines.
            val needEllipsize = lineCount < lines.size
            val top = titleTop
            var baseline = Tools.firstLineBaselineBelowY(top, fontMetrics, lineCount, titleLineSpacingExtra)
            lines.subList(0, lineCount).forEachIndexed { index, s ->
                val needEllipsizeOnLast = index == lineCount - 1 && needEllipsize
                onDrawLine(s, canvas, paint, fontMetrics, baseline, needEllipsizeOnLast)
                // With titleLineSpacingExtra at 0, each baseline sits exactly descent - ascent
                // below the previous one.
                baseline += heightPerLine + titleLineSpacingExtra
            }
        }
    }
}
