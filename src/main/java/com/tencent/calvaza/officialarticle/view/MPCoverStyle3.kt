/*
 * Draws one cover layout: a picture set against the left edge, and a title of up to three lines
 * laid over a solid colour block that runs from x 126 to the cover's right edge. onDrawPic fills
 * the inherited rect1 with the picture bounds and hands it to drawPic. onDrawTitle reuses the same
 * rect1 and the inherited paint for the block and the text, setting both afresh before use. Lines
 * come from Tools.breakLineLimitCount and are cut to the length of titleBreakPoints, with an
 * ellipsis after the last kept line when text is dropped.
 */
package com.tencent.calvaza.officialarticle.view

import android.graphics.Canvas
import android.graphics.Paint
import com.tencent.calvaza.model.domain.MPCover

class MPCoverStyle3 : MPCoverStyle() {
    private val picTop = 378
    private val picRight = COVER_WIDTH - 125
    private val picBottom = COVER_HEIGHT - 36
    private val titleRectPadding = 30
    private val titleRectLeft = 126
    private val titleRectMaxTop = 271
    private val titleRectMaxBottom = COVER_HEIGHT - 78
    private val titleRectBg = -3827380
    private val titleLeft = 126 + titleRectPadding
    private val titleTextSize = 48
    private val titleColor = 0xFFFFFFFF.toInt()
    /**
     * The array has three entries, so lineCount below never exceeds three.
     */
    private val titleBreakPoints = intArrayOf(5, 5, 4)
    private var titleLineSpacingExtra = 0
    private var picLeft = 0

    private fun onDrawLine(s: String, canvas: Canvas, paint: Paint, fontMetrics: Paint.FontMetricsInt, titleBaseline: Float, needEllipsize: Boolean) {
        // Text starts at x 156, which leaves titleRectPadding (30 px) between the block's left
        // edge at 126 and the first glyph.
        canvas.drawText(s, 0F + titleLeft, titleBaseline, paint)
        if (needEllipsize) {
            val w = Tools.getStringWidth(s, paint)
            // The ellipsis is drawn right after the measured width of the line, so it follows the
            // last character.
            canvas.drawText(ellipsize, 0F + titleLeft + w, titleBaseline, paint)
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
        if (mpCover.title == null) {
            return
        }
        paint.textSize = titleTextSize.toFloat()
        paint.style = Paint.Style.FILL
        mpCover.title?.let { title ->
            paint.color = titleColor
            paint.textSize = titleTextSize.toFloat()
            paint.style = Paint.Style.FILL
            val fontMetrics = paint.fontMetricsInt
            val heightPerLine = fontMetrics.descent - fontMetrics.ascent
            val lines = Tools.breakLineLimitCount(title, titleBreakPoints)
            val lineCount = Math.min(lines.size, titleBreakPoints.size)
            // True only when breaking produced more lines than can be drawn, so the last kept line
            // gets the ellipsis.
            val needEllipsize = lineCount < lines.size
            // The first baseline is placed so that lineCount lines sit centred between y 271 and
            // 78 px above the cover's bottom.
            var titleBaseline = Tools.firstLineBaselineCenterIn(titleRectMaxTop, titleRectMaxBottom, fontMetrics, lineCount, titleLineSpacingExtra)

            val lastIndex = lineCount - 1
            val totalHeight = lineCount * heightPerLine + (Math.min(0, lastIndex) * titleLineSpacingExtra)

            // background block behind the title lines, reaching the right edge of the cover
            val baseline = titleBaseline - (fontMetrics.leading - fontMetrics.ascent)
            // Subtracting leading - ascent moves from the first baseline up to the top of the
            // text; with baseline 300, ascent -45 and leading 0 the block runs from 225 down to
            // 255 + totalHeight + 30, giving 30 px of padding above and below.
            rect1.set(titleRectLeft, (baseline - titleRectPadding).toInt(), COVER_WIDTH, (baseline + totalHeight + titleRectPadding).toInt())
            paint.color = titleRectBg
            canvas.drawRect(rect1, paint)

            // The block is painted first and the text colour restored afterwards, so the lines
            // appear on top of it in their own colour.
            paint.color = titleColor
            lines.subList(0, lineCount).forEachIndexed { index, s ->
                val needEllipsizeOnLast = index == lastIndex && needEllipsize
                onDrawLine(s, canvas, paint, fontMetrics, titleBaseline, needEllipsizeOnLast)
                titleBaseline += heightPerLine + titleLineSpacingExtra
            }
        }
    }
}
