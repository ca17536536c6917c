/*
 * Paints cover style 0: a picture band along the bottom with a thin golden strip on its top edge,
 * and a left-aligned golden title of at most three lines that ends 35 units above the picture.
 * Both hooks reuse the base class's rect1 and paint, so each one sets the paint fields it needs
 * before drawing.
 */
package com.tencent.calvaza.officialarticle.view

import android.graphics.Canvas
import android.graphics.Paint
import com.tencent.calvaza.model.domain.MPCover

class MPCoverStyle0 : MPCoverStyle() {

    companion object {
        private const val goldenColor = -0x3a66b4
    }

    private val picLeft = padding
    private val picRight = COVER_WIDTH - padding
    private val picBottom = COVER_HEIGHT - padding
    /**
     * The picture band is 177 units tall, measured up from picBottom.
     */
    private val picTop = picBottom - 177

    private val titleTextSize = 44
    private val titleLineSpacingExtra = 0

    private val titleBreakPoints = intArrayOf(3, 5, 6)
    private val titleColor = goldenColor
    private val titleBottom = picTop - 35
    private val titleMarginLeft = padding.toFloat()

    private fun onDrawLine(line: String, canvas: Canvas, paint: Paint, fontMetrics: Paint.FontMetricsInt, titleBaseline: Float, needEllipsize: Boolean) {
        canvas.drawText(line, titleMarginLeft, titleBaseline, paint)
        if (needEllipsize) {
            // The ellipsis is drawn just past the measured line width, on the same baseline.
            val width = Tools.getStringWidth(line, paint)
            canvas.drawText(ellipsize, titleMarginLeft + width, titleBaseline, paint)
        }
    }

    override fun onDrawPic(mpCover: MPCover, canvas: Canvas) {
        rect1.set(picLeft, picTop, picRight, picBottom)
        drawPic(canvas, rect1)

        // 图片顶部的金色细条
        rect1.set(picLeft, picTop, picRight, picTop + 6)
        paint.color = goldenColor
        paint.style = Paint.Style.FILL
        canvas.drawRect(rect1, paint)
    }

    override fun onDrawTitle(mpCover: MPCover, canvas: Canvas) {
        val title = mpCover.title ?: return

        paint.color = titleColor
        paint.textSize = titleTextSize.toFloat()
        paint.style = Paint.Style.FILL
        val fontMetrics = paint.fontMetricsInt
        val fontHeight = fontMetrics.descent - fontMetrics.ascent

        val lines = Tools.breakLineLimitCount(title, titleBreakPoints)
        // At most titleBreakPoints.size lines are drawn, which is three. If breaking the title
        // yields four lines, lineCount is 3 and the third drawn line gets the ellipsis.
        val lineCount = Math.min(lines.size, titleBreakPoints.size)
        val needEllipsize = lineCount < lines.size
        var titleBaseline = Tools.firstLineBaselineAboveY(titleBottom, fontMetrics, lineCount, titleLineSpacingExtra)

        val lastLineIndex = lineCount - 1

        lines.take(lineCount).forEachIndexed { index, s ->
            onDrawLine(s, canvas, paint, fontMetrics, titleBaseline,
                    index == lastLineIndex && needEllipsize)
            // Each following baseline sits one font height (descent minus ascent) plus spacing
            // lower. With spacing 0 the lines touch.
            titleBaseline += (fontHeight + titleLineSpacingExtra).toFloat()
        }
    }
}
