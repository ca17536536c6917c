/*
 * Draws a non-negative integer as a row of tinted vector digit drawables, scaled from a base glyph
 * size and optionally left-padded with zero glyphs up to a minimum length. setIndex splits the
 * number into the numbers list, most significant digit first. onMeasure sizes the view from that
 * list, minLength, textSize and padding, and onDraw walks the same list to place each glyph. Every
 * digit uses the width and height read from the zero drawable in init, so all glyphs sit in
 * equal-width cells that overlap by charBaseSpace.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.compose.runtime.internal.StabilityInferred
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R

@StabilityInferred(parameters = 0)
class ChartIndexView: View {
    companion object {
        private val charsRes = arrayOf(
            R.drawable.icon_chart_number_0,
            R.drawable.icon_chart_number_1,
            R.drawable.icon_chart_number_2,
            R.drawable.icon_chart_number_3,
            R.drawable.icon_chart_number_4,
            R.drawable.icon_chart_number_5,
            R.drawable.icon_chart_number_6,
            R.drawable.icon_chart_number_7,
            R.drawable.icon_chart_number_8,
            R.drawable.icon_chart_number_9
        )
        /**
         * Glyphs are drawn at intrinsic size when textSize equals this value; onMeasure and onDraw
         * both use scale = textSize / charBaseTextSize.
         */
        private val charBaseTextSize = QMUIDisplayHelper.dpToPx(34)
        /**
         * Negative, so neighbouring glyphs overlap by 1dp before scaling instead of being spaced
         * apart.
         */
        private val charBaseSpace = -QMUIDisplayHelper.dpToPx(1)
    }

    private var minLength = 0
    private var textColor = Color.BLACK
    private var textSize = 42
    /**
     * Starts as a single 0, so a view whose index was never set measures and draws "0".
     */
    private val numbers = mutableListOf(0)
    private var charDrawableWidth = 0
    private var charDrawableHeight = 0

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Only the zero glyph's intrinsic size is read; if that drawable cannot be loaded, both sizes
     * stay 0 and the view measures to its padding alone.
     */
    private fun init(context: Context) {
        QMUIDrawableHelper.getVectorDrawable(context, charsRes[0])?.also {
            charDrawableWidth = it.intrinsicWidth
            charDrawableHeight = it.intrinsicHeight
        }
    }

    /**
     * num must be 0..9 because it indexes charsRes directly; the drawable is fetched and tinted on
     * every call, and its bounds scale the shared cell size.
     */
    private fun drawChar(canvas: Canvas, num: Int, scale: Float, charLeft: Int, charTop: Int) {
        val res = charsRes[num]
        QMUIDrawableHelper.getVectorDrawable(context, res)?.also {
            QMUIDrawableHelper.setDrawableTintColor(it, textColor)
            it.setBounds(charLeft, charTop, (charLeft + charDrawableWidth * scale).toInt(), (charTop + charDrawableHeight * scale).toInt())
            it.draw(canvas)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: textSize 42 with a base of 68px gives scale about 0.62, so each cell is about
        // 62% of the intrinsic glyph size.
        val scale = textSize.toFloat() / charBaseTextSize
        val top = paddingTop
        val numbersSize = numbers.size
        var startLeft = 0
        // Example: minLength 3 and numbers [7] draw zeros in slots 0 and 1, then startLeft shifts
        // the 7 into slot 2.
        if (minLength > numbersSize) {
            repeat(minLength - numbersSize) {
                val charLeft = (paddingLeft + it * (charDrawableWidth + charBaseSpace) * scale).toInt()
                drawChar(canvas, 0, scale, charLeft, top)
            }
            startLeft = ((minLength - numbersSize) * (charDrawableWidth + charBaseSpace) * scale).toInt()
        }
        // Digit i lands at paddingLeft plus startLeft plus i scaled cells, so the padding zeros
        // and real digits share one spacing.
        repeat(numbersSize) {
            val index = numbers[it]
            val charLeft = (startLeft + paddingLeft + it * (charDrawableWidth + charBaseSpace) * scale).toInt()
            drawChar(canvas, index, scale, charLeft, top)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var w = 0
        var h = 0
        val widthSpec = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val scale = textSize.toFloat() / charBaseTextSize
        when (widthSpec) {
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> {
                val length = if (minLength > 0) {
                    Math.max(minLength, numbers.size)
                } else {
                    numbers.size
                }
                // Width is length scaled glyphs plus length - 1 scaled gaps plus horizontal
                // padding; with glyph width 20, space -2, scale 1 and length 3 this gives 56 plus
                // padding.
                w = (charDrawableWidth * length * scale + charBaseSpace * scale *
                    Math.max(0, length - 1) + paddingLeft + paddingRight).toInt()
                if (widthSpec == MeasureSpec.AT_MOST) {
                    w = Math.min(widthSize, w)
                }
            }
            MeasureSpec.EXACTLY -> {
                w = widthSize
            }
        }
        val heightSpec = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        when (heightSpec) {
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> {
                // Height is always one scaled glyph plus vertical padding, whatever the number of
                // digits.
                h = (charDrawableHeight * scale + paddingTop + paddingBottom).toInt()

                if (heightSpec == MeasureSpec.AT_MOST) {
                    h = Math.min(heightSize, h)
                }
            }
            MeasureSpec.EXACTLY -> {
                h = heightSize
            }
        }
        setMeasuredDimension(w, h)
    }

    /**
     * Negative values are ignored. For 120 the loop adds 0, 2, 1 and the reverse gives [1, 2, 0].
     * The number also becomes the content description, and layout is requested because the width
     * depends on the digit count.
     */
    fun setIndex(index: Int) {
        if (index < 0) {
            return
        }

        numbers.clear()
        if (index == 0) {
            numbers.add(0)
        } else {
            var i = index
            while (i > 0) {
                numbers.add(i % 10)
                i /= 10
            }
            numbers.reverse()
        }
        contentDescription = index.toString()
        requestLayout()
    }


    /**
     * Negative values are ignored; 0 or any value not above the digit count adds no padding zeros.
     */
    fun setMinLength(minLength: Int) {
        if (minLength >= 0) {
            this.minLength = minLength
            requestLayout()
        }
    }

    /**
     * Only a redraw is needed, since colour does not affect size.
     */
    fun setTextColor(@ColorInt textColor: Int) {
        this.textColor = textColor
        invalidate()
    }

    /**
     * Uses the same pixel units as charBaseTextSize; negative values are ignored, and 0 makes
     * scale 0 so glyphs collapse to empty bounds.
     */
    fun setTextSize(textSize: Int) {
        if (textSize >= 0) {
            this.textSize = textSize
            requestLayout()
        }
    }
}
