/*
 * Draws a full-width line under the last text line, in the text's current paint color, after the
 * normal text drawing. The line sits at the last line's baseline plus the font descent plus
 * underlineTopMargin. It can be clamped to that line's bottom bound. It is then raised by half the
 * stroke width.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

class UnderlineTextView : WRTextView {

    /**
     * Changing this does not call invalidate, so it takes effect on the next draw.
     */
    var underlineMatchLineBounds: Boolean = true

    var underlineTopMargin: Int = 0
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    var underlineWidth: Int = 1
        set(value) {
            if (field != value) {
                field = value
                underlinePaint.strokeWidth = value.toFloat()
                invalidate()
            }
        }

    private var mAddUnderLine = true

    @Suppress("MemberVisibilityCanBePrivate")
    val underlinePaint = Paint()

    private val tempRect = Rect()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setAddUnderline(add: Boolean) {
        mAddUnderLine = add
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mAddUnderLine) {
            // getLineBounds returns the last line's baseline and fills tempRect with that line's
            // bounds, which the clamp below uses.
            val baseline = getLineBounds(lineCount - 1, tempRect) + paint.fontMetrics.descent
            // Example: baseline 40, descent 8, margin 4 gives 52. A line bottom of 50 clamps it to
            // 50. A width of 2 then gives y = 49. The halving is integer division, so a width of 3
            // subtracts 1.
            val y = (if (underlineMatchLineBounds) {
                (baseline + underlineTopMargin).coerceAtMost(tempRect.bottom.toFloat())
            } else {
                baseline + underlineTopMargin
            }) - underlineWidth / 2
            underlinePaint.color = paint.color
            canvas.drawLine(0f, y, width.toFloat(), y, underlinePaint)
        }
    }
}
