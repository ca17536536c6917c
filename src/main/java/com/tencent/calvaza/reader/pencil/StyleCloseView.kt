/*
 * A pill-shaped horizontal control with a bold label and a small dot inside a ringed circle, whose
 * colors invert while pressed. The pill background, the label color and the dot background each
 * follow the pressed state. setPress pushes one pressed flag into the pill, the dot and the label,
 * and swaps the ring's border color by hand because that border does not follow view state. Both
 * StateListDrawables share the same two ColorDrawables, so the idle and pressed looks stay mirror
 * images.
 */
package com.tencent.calvaza.reader.pencil

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

class StyleCloseView : QMUILinearLayout {

    private val normalDrawable = ColorDrawable(Color.WHITE)
    private val pressedDrawable = ColorDrawable(Color.BLACK)

    /**
     * White when idle and black when pressed. The empty state set must be added last:
     * StateListDrawable uses the first entry that matches, and an empty set matches every state.
     */
    private val containerForClose = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        addState(IntArray(0), normalDrawable)
    }

    // Inverse of containerForClose: dark when idle, light when pressed
    private val containerForReverseClose = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), normalDrawable)
        addState(IntArray(0), pressedDrawable)
    }

    /**
     * The first match wins, so a view that is both pressed and disabled shows white. The empty
     * array is the black fallback.
     */
    val textColorStateList: ColorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(-android.R.attr.state_enabled),
            IntArray(0)
        ),
        intArrayOf(
            ContextCompat.getColor(context, R.color.white),
            ContextCompat.getColor(context, R.color.disabled),
            ContextCompat.getColor(context, R.color.black)
        )
    )

    private val textView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        text = "\u9000\u51fa"
        textSize = 13f
        gravity = Gravity.CENTER_VERTICAL
        typeface = Typeface.DEFAULT_BOLD
        setTextColor(textColorStateList)
    }

    private val buttonContainer = QMUIFrameLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        // A radius of 100dp is far larger than the 16dp box, so the ring is drawn as a full
        // circle.
        setRadius(context.dip(100))
        setBorderWidth(context.dip(2))
        setBorderColor(Color.BLACK)
    }

    /**
     * A 4.5dp dot centered in the ring. Its reversed background keeps it black on the white idle
     * pill and white on the black pressed pill.
     */
    private val closeButton = QMUIFrameLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        setRadius(context.dip(100))
        background = containerForReverseClose
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        setRadius(context.dip(100))
        setBorderWidth(context.dip(1))
        setBorderColor(Color.BLACK)
        gravity = Gravity.CENTER_VERTICAL
        val verticalPadding = context.dip(5.5f)
        setPadding(context.dip(12), verticalPadding, context.dip(10), verticalPadding)
        orientation = LinearLayout.HORIZONTAL

        addView(textView, LinearLayout.LayoutParams(wrapContent, wrapContent))

        buttonContainer.addView(closeButton, FrameLayout.LayoutParams(context.dip(4.5f), context.dip(4.5f)).apply {
            gravity = Gravity.CENTER
        })
        addView(buttonContainer, LinearLayout.LayoutParams(context.dip(16), context.dip(16)).apply {
            leftMargin = context.dip(4)
        })

        background = containerForClose
    }

    /**
     * Each child gets the flag set directly rather than through the parent. The ring border is
     * recolored here so it contrasts with the pill's pressed or idle fill.
     */
    fun setPress(press: Boolean) {
        isPressed = press
        closeButton.isPressed = press
        textView.isPressed = press
        if (press) {
            buttonContainer.setBorderColor(Color.WHITE)
        } else {
            buttonContainer.setBorderColor(Color.BLACK)
        }
    }
}
