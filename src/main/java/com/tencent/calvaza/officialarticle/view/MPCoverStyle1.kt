/*
 * Paints cover style 1: a picture running from y 224 down to the bottom padding, and a title of at
 * most three lines whose block ends 31 units above picBottom. Each title line is drawn in white on
 * its own black block, which starts at the left edge. onDrawTitle sets the text size and places
 * the first baseline. onDrawLine then draws the block before the text, so the block never hides
 * the text.
 */
package com.tencent.calvaza.officialarticle.view

import android.graphics.Canvas
import android.graphics.Paint
import com.tencent.calvaza.model.domain.MPCover

/**
 * 书名靠左绘制，每行带黑色底块
 */
class MPCoverStyle1 : MPCoverStyle() {

    private val picLeft = padding
    private val picRight = COVER_WIDTH - padding
    private val picTop = 224
    private val picBottom = COVER_HEIGHT - padding

    private val titleTextSize = 48

    private val titleLineSpacingExtra = 9
    private val titleMarginBottom = 31
    private val titleLinePaddingHor = 12
    private val titleBreakPoints = intArrayOf(4, 7, 4)
    private val titleColor = 0xFFFFFFFF.toInt()
    private val titleLineBg = 0xFF000000.toInt()

    private fun onDrawLine(line: String, canvas: Canvas, paint: Paint, fontMetrics: Paint.FontMetricsInt, titleBaseline: Float, needEllipsize: Boolean) {
        val elpLen = if (needEllipsize) {
            paint.measureText(ellipsize)
        } else {
            0f
        }
        val width = Tools.getStringWidth(line, paint)
        // Ascent is negative, so top lies above the baseline and bottom lies below it, and the
        // block is exactly one font height tall.
        val top = titleBaseline.toInt() + fontMetrics.ascent
        val bottom = titleBaseline.toInt() + fontMetrics.descent
        // The block width covers the text, the ellipsis and padding on both sides. A 100-wide line
        // without an ellipsis gives a block from 0 to 124, with the text starting at 12.
        rect1.set(0, top, (width + elpLen + titleLinePaddingHor * 2).toInt(), bottom)
        paint.color = titleLineBg
        canvas.drawRect(rect1, paint)

        // The shared paint still holds the block colour, so it has to be switched back before the
        // text is drawn.
        paint.color = titleColor
        canvas.drawText(line, titleLinePaddingHor.toFloat(), titleBaseline, paint)
        if (needEllipsize) {
            canvas.drawText(ellipsize, titleLinePaddingHor + width, titleBaseline, paint)
        }
    }

    override fun onDrawPic(mpCover: MPCover, canvas: Canvas) {
        rect1.set(picLeft, picTop, picRight, picBottom)
        drawPic(canvas, rect1)
    }

    override fun onDrawTitle(mpCover: MPCover, canvas: Canvas) {
        val title = mpCover.title ?: return
        paint.textSize = titleTextSize.toFloat()
        paint.style = Paint.Style.FILL
        val fontMetrics = paint.fontMetricsInt
        val fontHeight = fontMetrics.descent - fontMetrics.ascent

        val lines = Tools.breakLineLimitCount(title, titleBreakPoints)
        val lineCount = Math.min(lines.size, titleBreakPoints.size)
        val needEllipsize = lineCount < lines.size

        val titleBaseline = Tools.firstLineBaselineAboveY(picBottom - titleMarginBottom, fontMetrics, lineCount, titleLineSpacingExtra)

        val lastLineIndex = lineCount - 1


        // Despite its name, this holds each line's baseline, which moves down by the font height
        // plus 9.
        var lineTop = titleBaseline
        lines.take(lineCount).forEachIndexed { index, s ->
            onDrawLine(s, canvas, paint, fontMetrics, lineTop,
                    index == lastLineIndex && needEllipsize)
            lineTop += (fontHeight + titleLineSpacingExtra).toFloat()
        }
    }
}
