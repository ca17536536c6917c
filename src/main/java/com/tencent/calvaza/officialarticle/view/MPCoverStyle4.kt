/*
 * Draws a cover whose picture is inset by padding on the left, right and bottom and starts at y
 * 224, with a title of up to three lines right-aligned to the cover's right edge, each on its own
 * black strip. onDrawTitle breaks the title with Tools.breakLineLimitCount, keeps as many lines as
 * titleBreakPoints has entries, centres them vertically within the picture's top and bottom, and
 * hands each baseline to onDrawLine. onDrawLine derives the strip and the text position from the
 * same measured widths, so the two stay aligned.
 */
package com.tencent.calvaza.officialarticle.view

import android.graphics.Canvas
import android.graphics.Paint
import com.tencent.calvaza.model.domain.MPCover

class MPCoverStyle4 : MPCoverStyle() {
    private val picLeft = padding
    private val picRight = COVER_WIDTH - padding
    private val picTop = 224
    private val picBottom = COVER_HEIGHT - padding
    private val titleTextSize = 48
    private val titleColor = 0xFFFFFFFF.toInt()
    private val titleBreakPoints = intArrayOf(4, 7, 4)
    private val titleLineBg = 0xFF000000.toInt()
    private val titleLinePaddingHor = 12
    private val titleLineSpacingExtra = 9

    private fun onDrawLine(s: String, canvas: Canvas, paint: Paint, fontMetrics: Paint.FontMetricsInt, titleBaseline: Float, needEllipsize: Boolean) {
        // When an ellipsis follows this line its width is measured, so both the strip and the text
        // shift left to make room for it.
        val ellipsizeWidth = if (needEllipsize) {
            paint.measureText(ellipsize)
        } else {
            0F
        }
        val w = Tools.getStringWidth(s, paint)
        // The strip spans this line's ascent to descent and reaches the right edge, leaving 12 px
        // on each side of the text: with w 200 and no ellipsis it starts at COVER_WIDTH - 224, and
        // the text runs from COVER_WIDTH - 212 to COVER_WIDTH - 12.
        rect1.set(
                COVER_WIDTH - titleLinePaddingHor * 2 - w.toInt() - ellipsizeWidth.toInt(),
                titleBaseline.toInt() + fontMetrics.ascent,
                (COVER_WIDTH).toInt(),
                titleBaseline.toInt() + fontMetrics.descent)
        paint.color = titleLineBg
        canvas.drawRect(rect1, paint)

        // The strip is painted first and the colour switched back, so the white text lands on the
        // black strip.
        paint.color = titleColor
        canvas.drawText(s, COVER_WIDTH - 0F - titleLinePaddingHor - w - ellipsizeWidth, titleBaseline, paint)
        if (needEllipsize) {
            canvas.drawText(ellipsize, COVER_WIDTH - 0F - titleLinePaddingHor - ellipsizeWidth, titleBaseline, paint)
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
            paint.textSize = titleTextSize.toFloat()
            paint.style = Paint.Style.FILL
            val fontMetrics = paint.fontMetricsInt
            val heightPerLine = fontMetrics.descent - fontMetrics.ascent
            val lines = Tools.breakLineLimitCount(title, titleBreakPoints)
            val lineCount = Math.min(lines.size, titleBreakPoints.size)
            val needEllipsize = lineCount < lines.size
            val top = picTop
            val bot = picBottom
            // Centring uses the picture's vertical bounds, so the title sits across the middle of
            // the picture.
            var baseline = Tools.firstLineBaselineCenterIn(top, bot, fontMetrics, lineCount, titleLineSpacingExtra)
            lines.subList(0, lineCount).forEachIndexed { index, s ->
                val needEllipsizeOnLast = index == lineCount - 1 && needEllipsize
                onDrawLine(s, canvas, paint, fontMetrics, baseline, needEllipsizeOnLast)
                // Strips cover only ascent to descent, so the 9 px of extra spacing shows as a gap
                // between consecutive strips.
                baseline += heightPerLine + titleLineSpacingExtra
            }
        }
    }
}
