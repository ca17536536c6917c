/*
 * Draws a cover whose picture fills the whole COVER_WIDTH by COVER_HEIGHT area, with a black title
 * of at most two lines drawn over it at a fixed left margin above the bottom edge. onDrawTitle
 * breaks the title with Tools, picks size and bottom margin from the line count, and hands each
 * line to onDrawLine.
 */
package com.tencent.calvaza.officialarticle.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.util.WRUIUtil

/**
 * Cover style with a full-size picture and a bold serif title near the bottom.
 */
class ImportCoverStyle : MPCoverStyle() {
    private val titleColor: Int = Color.BLACK
    private val titleBreakPoints = intArrayOf(6, 6)
    private var titleLineSpacingExtra = 0
    private val titleMarginLeft = 60f

    init {
        // When the bold serif lookup gives null, the paint gets the SI_YUAN_SONG_TI face instead.
        val typeFace = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.SourceHanSerifCN_Bold)
        val typeface = typeFace ?: WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.SI_YUAN_SONG_TI)
        paint.setTypeface(typeface)
    }

    override fun onDrawPic(mpCover: MPCover, canvas: Canvas) {
        rect1.set(0, 0, COVER_WIDTH, COVER_HEIGHT)
        drawPic(canvas, rect1)
    }

    private fun onDrawLine(message: String, canvas: Canvas, paint: Paint, fontMetrics: Paint.FontMetricsInt, baseline: Float, isLastLineWithDot: Boolean) {
        canvas.drawText(message, titleMarginLeft, baseline, paint)
        if (isLastLineWithDot) {
            val stringWidth = Tools.getStringWidth(message, paint)
            canvas.drawText(ellipsize, titleMarginLeft + stringWidth, baseline, paint)
        }
    }

    override fun onDrawTitle(mpCover: MPCover, canvas: Canvas) {
        val title = mpCover.title
        if (title != null) {
            val breakLines = Tools.breakLineLimitCount(title, titleBreakPoints)
            // Shown lines are capped at titleBreakPoints.size, which is two; three broken lines
            // give lineCount 2 and isLastLineWithDot true, so ellipsize follows the second line.
            val lineCount = Math.min(breakLines.size, titleBreakPoints.size)
            // A one-line title is larger (51 against 45) and sits lower (bottom margin 135 against
            // 170).
            val textSize = if (lineCount == 1) 51f else 45f
            paint.setTextSize(textSize)
            paint.setColor(titleColor)
            paint.setStyle(Paint.Style.FILL)
            val fontMetrics = paint.fontMetricsInt
            val height = fontMetrics.descent - fontMetrics.ascent
            val isLastLineWithDot = lineCount < breakLines.size
            val titleMarginBottom = if (lineCount == 1) 135 else 170
            var baseline = Tools.firstLineBaselineBelowY(COVER_HEIGHT - titleMarginBottom, fontMetrics, lineCount, titleLineSpacingExtra)
            breakLines.subList(0, lineCount).forEachIndexed { index, message ->
                onDrawLine(message, canvas, paint, fontMetrics, baseline, index == lineCount - 1 && isLastLineWithDot)
                // Each line steps down by descent minus ascent plus titleLineSpacingExtra, which
                // stays zero.
                baseline += (height + titleLineSpacingExtra).toFloat()

            }
        }
    }
}
