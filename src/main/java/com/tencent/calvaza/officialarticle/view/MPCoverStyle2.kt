/*
 * Paints cover style 2: a square 276 by 276 picture at the upper right, passed to drawPic with its
 * flag set, and a black title of at most three lines starting at x 36. firstLineBaselineCenterIn
 * places the title block between titleMaxTop and a point 33 units above the cover bottom. The
 * lines are then drawn downward one by one.
 */
package com.tencent.calvaza.officialarticle.view

import android.graphics.Canvas
import android.graphics.Paint
import com.tencent.calvaza.model.domain.MPCover

class MPCoverStyle2 : MPCoverStyle() {

    private val picLeft = 290
    private val picTop = 170
    private val picRight = 566
    private val picBottom = 446

    private val titleLeft = 36
    private val titleMaxTop = 376
    private val titleTextSize = 48
    private val titleLineSpacingExtra = 0

    private val titleBreakPoints = intArrayOf(4, 6, 4)
    private val titleColor = 0xFF000000.toInt()
    private val titleBottom = COVER_HEIGHT - 33

    private fun onDrawLine(line: String, canvas: Canvas, paint: Paint, fontMetrics: Paint.FontMetricsInt, titleBaseline: Float, needEllipsize: Boolean) {
        canvas.drawText(line, titleLeft.toFloat(), titleBaseline, paint)
        if (needEllipsize) {
            val width = Tools.getStringWidth(line, paint)
            // The ellipsis follows the measured line width on the same baseline.
            canvas.drawText(ellipsize, titleLeft + width, titleBaseline, paint)
        }
    }

    override fun onDrawPic(mpCover: MPCover, canvas: Canvas) {
        rect1.set(picLeft, picTop, picRight, picBottom)
        drawPic(canvas, rect1, true)
    }

    override fun onDrawTitle(mpCover: MPCover, canvas: Canvas) {
        val title = mpCover.title ?: return
        paint.textSize = titleTextSize.toFloat()
        paint.style = Paint.Style.FILL
        paint.color = titleColor

        paint.color = titleColor
        paint.textSize = titleTextSize.toFloat()
        paint.style = Paint.Style.FILL
        val fontMetrics = paint.fontMetricsInt
        val fontHeight = fontMetrics.descent - fontMetrics.ascent

        val lines = Tools.breakLineLimitCount(title, titleBreakPoints)
        // Only three lines are drawn. Any extra lines from breakLineLimitCount are dropped and
        // shown by an ellipsis on the last drawn line; five lines give lineCount 3.
        val lineCount = Math.min(lines.size, titleBreakPoints.size)
        val needEllipsize = lineCount < lines.size
        var titleBaseline = Tools.firstLineBaselineCenterIn(titleMaxTop, titleBottom, fontMetrics, lineCount, titleLineSpacingExtra)

        val lastLineIndex = lineCount - 1
        lines.take(lineCount).forEachIndexed { index, s ->
            onDrawLine(s, canvas, paint, fontMetrics, titleBaseline,
                    index == lastLineIndex && needEllipsize)
            // With zero extra spacing, each baseline moves down by exactly descent minus ascent.
            titleBaseline += (fontHeight + titleLineSpacingExtra).toFloat()
        }
    }
}
