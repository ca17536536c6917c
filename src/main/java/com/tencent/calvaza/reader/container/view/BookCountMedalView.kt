/*
 * Draws a medal that shows bookIndex as a row of digit images followed by a label image, under a
 * bold centered title near the top. The title is a normal child view added in init, while the
 * digits and label are painted straight onto the canvas in onDraw. onDraw measures the digit row
 * from the drawables' intrinsic sizes and fits it into the view. It then scales and places the row
 * and restores the canvas afterwards. Setting bookIndex to a new value triggers a redraw.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.base.WRTextView
import kotlin.math.max
import kotlin.math.min
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

class BookCountMedalView(context: Context) : _QMUIFrameLayout(context) {
    /**
     * Assigning the same value returns early, so no redraw is requested; any other value only
     * invalidates, and the layout is not redone.
     */
    var bookIndex: Int = 0
        set(value) {
            if (field == value) {
                return
            }
            field = value
            invalidate()
        }
    /**
     * Indexed by digit value: entry k is the image for the character '0' + k, which is what onDraw
     * relies on.
     */
    private var digitsDrawables: Array<Drawable> = arrayOf(
            ContextCompat.getDrawable(context, R.drawable.icon_medal_number_0)!!,
            ContextCompat.getDrawable(context, R.drawable.icon_medal_number_1)!!,
            ContextCompat.getDrawable(context, R.drawable.icon_medal_number_2)!!,
            ContextCompat.getDrawable(context, R.drawable.icon_medal_number_3)!!,
            ContextCompat.getDrawable(context, R.drawable.icon_medal_number_4)!!,
            ContextCompat.getDrawable(context, R.drawable.icon_medal_number_5)!!,
            ContextCompat.getDrawable(context, R.drawable.icon_medal_number_6)!!,
            ContextCompat.getDrawable(context, R.drawable.icon_medal_number_7)!!,
            ContextCompat.getDrawable(context, R.drawable.icon_medal_number_8)!!,
            ContextCompat.getDrawable(context, R.drawable.icon_medal_number_9)!!
    )
    private val textDrawable: Drawable = ContextCompat.getDrawable(context, R.drawable.icon_medal_number_count)!!
    private val title = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        text = "读完的第"
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER
        textColor = Color.BLACK
        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
    }
    private val threeDigitBottomPadding = context.dip(23)
    private val fourDigitsBottomPadding = context.dip(38)
    /**
     * Negative gaps make neighbouring digit images overlap, so digits are packed tighter than
     * their intrinsic widths.
     */
    private val twoDigitsSpacing = -context.dip(30)
    private val threeDigitsSpacing = -context.dip(20)
    private val textSpacing = -context.dip(20)

    init {
        val params = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = context.dip(16)
        }
        addView(title, params)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each character of the decimal string picks one drawable, so the width of the row grows
        // with the number of digits.
        val digits = bookIndex.toString()
        val saveCount = canvas.save()
        // The row may use the full width less 12dp on each side, and at most 80dp of height for
        // one digit or 66dp otherwise, capped by the measured height.
        val maxWidth = measuredWidth - context.dip(12) * 2
        val maxHeight = if (digits.length == 1) context.dip(80) else context.dip(66)
        val realMaxHeight = min(maxHeight, measuredHeight)

        val spacing = if (digits.length > 2) {
            threeDigitsSpacing
        } else {
            twoDigitsSpacing
        }
        var digitsWidth = 0
        var maxDigitHeight = 0
        // Adds every digit's width plus one gap, and tracks the tallest digit. For example, with
        // "12" the gap is twoDigitsSpacing, so the sum is w1 + w2 - 60dp.
        for (ch in digits) {
            val drawable = digitsDrawables[ch - '0']
            digitsWidth += drawable.intrinsicWidth
            maxDigitHeight = max(maxDigitHeight, drawable.intrinsicHeight)
            digitsWidth += spacing
        }

        // the spacing after the last digit is replaced by the spacing before the text
        val totalWidth = (digitsWidth + (textSpacing - spacing) + textDrawable.intrinsicWidth).toFloat()
        val totalHeight = maxDigitHeight.toFloat()
        // This is the largest scale at which the whole row still fits both the width and height
        // limits.
        val fitScale = min(maxWidth * 1f / totalWidth, realMaxHeight * 1f / totalHeight)

        val scaleRatio = when (digits.length) {
            3 -> 0.75f
            4 -> 0.5f
            else -> 1f
        }
        // Three and four digit numbers start smaller, at 0.75 and 0.5. The fit scale can shrink
        // them further but never enlarge them, and short numbers are never drawn above their
        // intrinsic size.
        val realScale = scaleRatio.coerceAtMost(fitScale)

        // centered horizontally, placed at 42/68 of the remaining vertical space
        canvas.translate((width - totalWidth * realScale) / 2, (height - totalHeight * realScale) * 42 / 68)
        if (realScale != 1f) {
            canvas.scale(realScale, realScale)
        }
        for (ch in digits) {
            val drawable = digitsDrawables[ch - '0']
            val drawableWidth = drawable.intrinsicWidth
            drawable.setBounds(0, 0, drawableWidth, drawable.intrinsicHeight)
            drawable.draw(canvas)
            // Steps over the digit just drawn plus the gap. The gap can be negative, so the next
            // digit overlaps this one.
            canvas.translate((drawableWidth + spacing).toFloat(), 0f)
        }
        // The loop already moved by one digit gap, so adding textSpacing - spacing leaves a gap of
        // exactly textSpacing before the label. The vertical shift centres the label against the
        // tallest digit, using integer division.
        canvas.translate((textSpacing - spacing).toFloat(), ((maxDigitHeight - textDrawable.intrinsicHeight) / 2).toFloat())
        textDrawable.setBounds(0, 0, textDrawable.intrinsicWidth, textDrawable.intrinsicHeight)
        textDrawable.draw(canvas)
        // Undoes the translate and scale so that children drawn after onDraw, such as the title,
        // are not shifted or scaled.
        canvas.restoreToCount(saveCount)
    }
}
