/*
 * Draws an uploaded-article cover in the parent style's two passes. The picture pass fills the
 * whole COVER_WIDTH by COVER_HEIGHT area. The title pass draws the title in black text,
 * left-aligned at x = 60, using a y position offset up from the bottom edge. The title is capped
 * at as many lines as titleBreakPoints has entries, and an ellipsis follows the last drawn line
 * when more lines remain.
 */
package com.tencent.calvaza.officialarticle.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.model.domain.MPCover
import kotlin.math.min

class UploadCoverStyle: MPCoverStyle() {
    //标题文字
    private var titleLineSpacingExtra = 0
    private val titleColor = Color.BLACK
    /**
     * Its size, 2, is the maximum number of title lines drawn.
     */
    private val titleBreakPoints = intArrayOf(6, 6)
    private val titleMarginLeft = 60F

    init {
        paint.typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf")
    }

    private fun onDrawLine(line: String, canvas: Canvas, paint: Paint, fontMetrics: Paint.FontMetricsInt, titleBaseline: Float, needEllipsize: Boolean) {
        canvas.drawText(line, titleMarginLeft, titleBaseline, paint)
        if (needEllipsize) {
            val width = Tools.getStringWidth(line, paint)
            // The ellipsis starts at the measured end of the line, so it directly follows the last
            // visible character.
            canvas.drawText(ellipsize, titleMarginLeft + width, titleBaseline, paint)
        }
    }

    override fun onDrawPic(mpCover: MPCover, canvas: Canvas) {
        rect1.apply {
            set(0, 0, COVER_WIDTH, COVER_HEIGHT)
        }
        drawPic(canvas, rect1)
    }

    override fun onDrawTitle(mpCover: MPCover, canvas: Canvas) {
        mpCover.title?.let { title ->
            val allLines = Tools.breakLineLimitCount(title, titleBreakPoints)
            // Example: a title broken into 3 lines draws 2 at 45 with needEllipsize true, while a
            // one-line title draws at 51.
            val drawLinesCount = min(allLines.size, titleBreakPoints.size)
            paint.textSize = when (drawLinesCount) {
                1 -> 51F
                else -> 45F
            }
            paint.color = titleColor
            paint.style = Paint.Style.FILL
            val fontMetricsInt = paint.fontMetricsInt
            val baseLineHeight = fontMetricsInt.descent - fontMetricsInt.ascent
            val needEllipsize = drawLinesCount < allLines.size
            // For one line the y passed below is COVER_HEIGHT - 135, and for two lines it is
            // COVER_HEIGHT - 170.
            val titleMarginBottom = when (drawLinesCount) {
                1 -> 35
                else -> 70
            }
            var titleBaseline = Tools.firstLineBaselineBelowY(
                COVER_HEIGHT - 100 - titleMarginBottom, fontMetricsInt, drawLinesCount, titleLineSpacingExtra)
            // If allLines is empty, nothing is drawn, but the paint settings above still change.
            allLines.subList(0, drawLinesCount).forEachIndexed { index, line ->
                onDrawLine(line, canvas, paint, fontMetricsInt, titleBaseline, index == drawLinesCount - 1 && needEllipsize)
                // Each following line moves down by descent minus ascent plus
                // titleLineSpacingExtra, which is 0 here.
                titleBaseline += (baseLineHeight + titleLineSpacingExtra)
            }
        }
    }
}
