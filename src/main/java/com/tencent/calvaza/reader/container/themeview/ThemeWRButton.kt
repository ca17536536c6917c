/*
 * Provides a button that can shrink its text to fit its width and recolours itself for a reader
 * theme in one of two styles. When fitTextSize is on, onMeasure, onSizeChanged and onTextChanged
 * each call refitText, which bisects between minSize and maxSize on a scratch paint and applies
 * the result in pixels. updateButtonTheme records the theme in lastTheme, so changing style later
 * can repaint with the same theme. The background must already be a QMUIRoundButtonDrawable,
 * because the cast fails for any other type.
 */
package com.tencent.calvaza.reader.container.themeview

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.base.WRButton
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

/**
 * 主题 WRButton
 */
open class ThemeWRButton: WRButton {
    /**
     * Scratch paint copied from the button's paint, so measuring trial sizes never changes the
     * size actually drawn.
     */
    private val mTestPaint: Paint = Paint()
    /**
     * Theme reused when style changes before any explicit updateButtonTheme call.
     */
    private var lastTheme = R.xml.default_white

    var maxSize = context.dimen(com.tencent.weread.qr.R.dimen.btn_text_size_large).toFloat()
    var minSize = context.dip(7).toFloat()
    var fitTextSize = false

    var style: ThemeButtonStyle = ThemeButtonStyle.DarkGray
        set(style) {
            field = style
            updateButtonTheme(lastTheme)
        }

    enum class ThemeButtonStyle {
        DarkGray,
        GradientBlue
    }

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    /**
     * Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    private fun refitText(text: String, textWidth: Int) {
        // Skipped before layout (width 0) or when fitting is off, so the XML text size is kept.
        if (textWidth > 0 && fitTextSize) {
            var min: Float
            val availableWidth = textWidth - this.paddingLeft - this.paddingRight
            var max = maxSize
            min = minSize

            mTestPaint.set(this.paint)
            mTestPaint.textSize = maxSize

            //二分法找最合适的textSize
            if (mTestPaint.measureText(text) <= availableWidth) {
                min = maxSize
            } else {
                mTestPaint.textSize = minSize
                if (mTestPaint.measureText(text) < availableWidth) {
                    // Bisection keeps min as a size known to fit and max as one known not to. For
                    // example, with min 20 and max 40, 30 is too wide so max becomes 30, then 25
                    // fits so min becomes 25, and so on until the gap is 0.5px or less.
                    while (true) {
                        if (max - min > 0.5f) {
                            val middle = (max + min) / 2

                            mTestPaint.textSize = middle
                            if (mTestPaint.measureText(text) >= availableWidth) {
                                max = middle
                            } else {
                                min = middle
                            }
                        } else {
                            break
                        }
                    }
                }
            }

            setTextSize(TypedValue.COMPLEX_UNIT_PX, min)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures first so measuredWidth is known, refits for that width, then sets the same
        // measured size back, since setTextSize may have requested a new layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth
        val height = measuredHeight
        refitText(text.toString(), width)
        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Only width affects fitting, so a change in height alone is ignored.
        if (w != oldw) {
            refitText(text.toString(), w)
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        // Uses the current width, which is 0 before the first layout, so early text changes are
        // left to onMeasure.
        refitText(text.toString(), width)
    }

    fun updateButtonTheme(themeResId: Int) {
        lastTheme = themeResId
        val drawable = background as QMUIRoundButtonDrawable
        // DarkGray fills with theme slot 21 and colours the text with slot 0. GradientBlue picks a
        // left-to-right colour pair for the black, green and yellow themes, and the blue pair for
        // any other theme.
        when (style) {
            ThemeButtonStyle.DarkGray -> {
                drawable.setColor(ThemeManager.getInstance().getColorInTheme(themeResId, 21))
                setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, 0))
            }
            ThemeButtonStyle.GradientBlue -> {
                drawable.setColors(
                        when (themeResId) {
                            R.xml.reader_black -> intArrayOf(ContextCompat.getColor(WRApplicationContext.sharedContext(), com.tencent.weread.qr.R.color.gradient_black_left), ContextCompat.getColor(WRApplicationContext.sharedContext(), com.tencent.weread.qr.R.color.gradient_black_right))
                            R.xml.reader_green -> intArrayOf(ContextCompat.getColor(WRApplicationContext.sharedContext(), com.tencent.weread.qr.R.color.gradient_green_left), ContextCompat.getColor(WRApplicationContext.sharedContext(), com.tencent.weread.qr.R.color.gradient_green_right))
                            R.xml.reader_yellow -> intArrayOf(ContextCompat.getColor(WRApplicationContext.sharedContext(), com.tencent.weread.qr.R.color.gradient_yellow_left), ContextCompat.getColor(WRApplicationContext.sharedContext(), com.tencent.weread.qr.R.color.gradient_yellow_right))
                            else -> intArrayOf(ContextCompat.getColor(WRApplicationContext.sharedContext(), com.tencent.qbar.R.color.gradient_blue_left), ContextCompat.getColor(WRApplicationContext.sharedContext(), com.tencent.qbar.R.color.gradient_blue_right))
                        })
                drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
                // White text at half alpha on the black theme and fully opaque otherwise.
                setTextColor(QMUIColorHelper.setColorAlpha(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_white), if (themeResId == R.xml.reader_black) 0.5f else 1.0f))
            }
        }
    }
}
