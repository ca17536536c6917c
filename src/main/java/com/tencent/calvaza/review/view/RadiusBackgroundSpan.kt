/*
 * Paints a label as a small tag with a rounded outline, in place of the text it spans. getSize
 * reserves the tag's width on the line, and draw paints the outline and the label inside that
 * space. Both work from a copy of the line's paint with the text scaled down, so the two measures
 * agree.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * A small tag ("pinned", "followed", "friend's review") drawn in place of the placeholder text it
 * spans: the label in a smaller size inside a rounded outline, centred on the line.
 */
class RadiusBackgroundSpan private constructor(
    private val label: String,
    private val horizontalPadding: Float,
    private val verticalPadding: Float,
    private val radius: Float,
    private val strokeWidth: Float,
    private val marginLeft: Float,
    private val textSizeScale: Float
) : ReplacementSpan() {

    /**
     * Reused by every draw call; only draw writes it.
     */
    private val rect = RectF()

    /**
     * A copy, so scaling the label's text size leaves the line's own paint unchanged.
     */
    private fun labelPaint(paint: Paint): Paint = Paint(paint).apply {
        isAntiAlias = true
        textSize = paint.textSize * textSizeScale
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (fm != null) {
            // Reports the line paint's metrics, so the tag does not change the line's height.
            paint.getFontMetricsInt(fm)
        }
        // Example at density 2: a 30 px label plus padding 16 and stroke 2 gives a width of 48.
        val width = labelPaint(paint).measureText(label) + horizontalPadding * 2 + strokeWidth * 2
        // The left margin is added, so 8 + 48 + 0.5 truncates to 56 px.
        return (marginLeft + width + 0.5f).toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val lp = labelPaint(paint)
        val labelWidth = lp.measureText(label)
        val metrics = lp.fontMetrics
        val labelHeight = metrics.descent - metrics.ascent
        val centerY = (top + bottom) / 2f
        // The outline is drawn centred on the rect's edge, so the left edge is inset by half the
        // stroke to keep the outline inside the reserved space.
        val left = x + marginLeft + strokeWidth / 2
        rect.set(
            left,
            centerY - labelHeight / 2 - verticalPadding,
            left + labelWidth + horizontalPadding * 2 + strokeWidth,
            centerY + labelHeight / 2 + verticalPadding
        )
        val stroke = Paint(paint).apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            this.strokeWidth = this@RadiusBackgroundSpan.strokeWidth
        }
        canvas.drawRoundRect(rect, radius, radius, stroke)
        lp.style = Paint.Style.FILL
        // Centres the text on the line: with ascent -12 and descent 4, the baseline is centerY +
        // 4.
        val baseline = centerY - (metrics.ascent + metrics.descent) / 2
        canvas.drawText(label, rect.left + strokeWidth / 2 + horizontalPadding, baseline, lp)
    }

    companion object {
        @JvmStatic
        fun makeInstance(context: Context, label: String): RadiusBackgroundSpan {
            val density = context.resources.displayMetrics.density
            // The stroke is at least 1 px: density 1.5 gives 1, and density 3 gives 1.5.
            return RadiusBackgroundSpan(
                label,
                horizontalPadding = 4 * density,
                verticalPadding = 1 * density,
                radius = 3 * density,
                strokeWidth = Math.max(1f, density / 2),
                marginLeft = 4 * density,
                textSizeScale = 0.75f
            )
        }
    }
}
