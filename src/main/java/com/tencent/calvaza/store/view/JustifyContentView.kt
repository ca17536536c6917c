/*
 * Draws lines of text stretched across the full measured width, choosing each line's font size
 * from its character count so that shorter lines get larger text. getContentHeight adds up the
 * font-metric heights of all lines plus verticalMargin between them. onMeasure fixes the view
 * height to that total or mMinHeight, whichever is larger, and onDraw centres the block vertically
 * inside mMinHeight. Each line is first cut to the width with getMaxText, then drawn one character
 * at a time with equal extra gaps. mPaint is shared and its textSize is overwritten per line, so
 * every measurement must set the size first.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.tencent.weread.qr.R
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import org.jetbrains.anko.sp

@StabilityInferred(parameters = 0)
class JustifyContentView(context: Context) : View(context), AnkoLogger {

    private var mContent: String = ""
    private var mMinHeight = 0
    private var verticalMargin = 0
    /**
     * Its textSize changes with every line measured or drawn, so it holds no lasting size.
     */
    private val mPaint: Paint
    private val fontMetricsPaint: Paint

    init {
        mMinHeight = context.dip(52)
        verticalMargin = context.dip(16)
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.config_color_pure_black)
            style = Paint.Style.FILL
            textSize = getTextSize(0)
        }

        fontMetricsPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.config_color_red)
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }
    }

    /**
     * Each line contributes bottom minus top of the font metrics at that line's size. Example: two
     * lines measuring 30 and 24px with a 16dp margin give 54px plus 16dp.
     */
    private fun getContentHeight(): Int {
        val lineContentList = mContent.split(*charArrayOf())
        var contentHeight = 0
        var textMeasureHeight: Int
        for (lineContent in lineContentList) {
            mPaint.textSize = getTextSize(lineContent.length)
            val fontMetricsInt = mPaint.getFontMetricsInt()
            textMeasureHeight = fontMetricsInt.bottom - fontMetricsInt.top
            contentHeight += textMeasureHeight
        }
        return contentHeight + Math.max(0, lineContentList.size - 1) * verticalMargin
    }

    // Cuts the text to the measured width and ends it with an ellipsis
    private fun getMaxText(string: String): String {
        // Per-character widths are summed, matching how onDraw places characters one by one, and
        // text that fits is returned unchanged.
        var total = 0f
        for (character in string) {
            total += mPaint.measureText(character.toString())
        }
        if (total > measuredWidth) {
            var newString = ""
            val ellipsisWith = mPaint.measureText("...")
            total = 0f

            for (c in string) {
                val charString = c.toString()
                val charWidth = mPaint.measureText(charString)
                total += charWidth
                if (total > measuredWidth) {
                    // When the overflowing character is reached, the text before it is kept if it
                    // still fits with "..."; otherwise one more character is dropped before the
                    // ellipsis is appended.
                    val result = (if (total - charWidth + ellipsisWith > measuredWidth) {
                        newString.removeRange(newString.length - 1, newString.length)
                    } else {
                        newString
                    }) + "..."
                    info("JustifyContentView replace string ${string}" + result)
                    return result
                }
                newString += c.toString()
            }
            return newString
        }
        return string
    }

    /**
     * Example: a 7-character line uses 20sp and a 14-character line drops to 12sp.
     */
    private fun getTextSize(lineContextLength: Int): Float {
        return when {
            lineContextLength in 0..1 ->  context.sp(28)
            lineContextLength in 2..5 -> context.sp(24)
            lineContextLength in 6..11 -> context.sp(20)
            lineContextLength in 12..13 -> context.sp(16)
            else -> context.sp(12)
        }.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val lineContentList = mContent.split(*charArrayOf())
        if (lineContentList.isEmpty()) return
        var fontMetricsInt: Paint.FontMetricsInt
        var textDrawHeight = 0f
        for ((lineIndex, lineContent) in lineContentList.withIndex()) {
            // Half the space left over when the content is shorter than mMinHeight, otherwise 0.
            // It must be computed before the next line sets textSize, because getContentHeight
            // leaves mPaint at the last line's size.
            val paddingTopBottom = Math.max(0, mMinHeight - getContentHeight()) / 2
            mPaint.textSize = getTextSize(lineContent.length)
            fontMetricsInt = mPaint.getFontMetricsInt()
            val textHeight = fontMetricsInt.bottom - fontMetricsInt.top
            // Accumulates the bottom edge of the current line: earlier lines, the margins between
            // lines, and this line's height.
            textDrawHeight += textHeight + if (lineIndex > 0) verticalMargin else 0
            // The baseline sits above the line's bottom edge by the metrics' bottom minus leading,
            // then is shifted down by the centring offset.
            val baseline = textDrawHeight + paddingTopBottom - (fontMetricsInt.bottom - fontMetricsInt.leading)
            val maxText = getMaxText(lineContent)
            var maxTextTotal = 0f
            for (ch in maxText) {
                maxTextTotal += mPaint.measureText(ch.toString())
            }
            // Spare width is shared equally between character gaps. Example: width 300, glyph
            // total 240 and 5 characters give 60 / 4 = 15px per gap. A one-character line divides
            // by zero, but its only character is drawn at x 0 before any gap is added.
            val textMargin = Math.max(0f, (measuredWidth - maxTextTotal) / (lineContent.length - 1))
            var textDrawWidth = 0f
            for (c in maxText) {
                val ch = c.toString()
                val textWidth = mPaint.measureText(ch)
                info("JustifyContentView draw text: $c" + "$textDrawWidth" + "$baseline" + ", line index: $lineIndex , textWidth: $textWidth, textHeight: $textHeight")
                canvas.drawText(c.toString(), textDrawWidth, baseline, mPaint)
                textDrawWidth += textWidth + textMargin
            }
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width follows the parent's spec, but height is forced to exactly the larger of
        // mMinHeight and the summed line heights.
        val heightSpec = MeasureSpec.makeMeasureSpec(Math.max(mMinHeight, getContentHeight()), MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    fun setContentText(text: String) {
        mContent = text.replace("".toRegex(), "")
        invalidate()
    }
}
