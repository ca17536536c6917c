/*
 * Provides a vertical picker for one two-digit number: a decrease arrow on top, the number in the
 * middle and an increase arrow at the bottom. The number lives only in timeText. The time getter
 * parses it back, and the setter wraps and zero-pads it, so each arrow tap reads the value, steps
 * it by one and writes it back. mathBase sets the wrap range, and timeSelectView adds the picker
 * to Anko layouts.
 */
package com.tencent.calvaza.systemsetting.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewManager
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.typeface.textview.DinBoldTextView
import kotlin.math.roundToInt
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.custom.ankoView

class TimeSelectView(context: Context) : _QMUIConstraintLayout(context) {
    private val decreaseView: View
    private val timeText: TextView
    private val increaseView: View
    /**
     * Exclusive upper bound for time; changing it does not redraw the value already shown.
     */
    var mathBase = 10

    init {
        decreaseView = imageView {
            horizontalPadding = dip(8)
            verticalPadding = dip(5)

            val icon_general_dropdown_arrow = R.drawable.icon_general_dropdown_arrow
            // Same three-state arrow as the settings rows: a plain drawable, a pressed variant
            // fetched with android.R.color.white, and a half-transparent disabled copy.
            val mNormalDrawable: Drawable = Drawables.getDrawable(context, icon_general_dropdown_arrow)!!
            val mPressedDrawable = Drawables.getDrawable(
                    context,
                    icon_general_dropdown_arrow,
                    android.R.color.white
            )
            val mDisabledDrawable = Drawables.getDrawable(
                    context,
                    icon_general_dropdown_arrow
            )!!.mutate().also {
                it.alpha = (Color.alpha(Color.WHITE) * 0.5).roundToInt()
            }

            val mStateListDrawable = StateListDrawable().also {
                // The first match wins, so the disabled entry goes first and the catch-all empty
                // set goes last.
                it.addState(intArrayOf(android.R.attr.state_enabled.unaryMinus()), mDisabledDrawable)
                it.addState(intArrayOf(android.R.attr.state_pressed), mPressedDrawable)
                it.addState(intArrayOf(), mNormalDrawable)
            }
            setImageDrawable(mStateListDrawable)

            // The shared arrow resource is turned round so this arrow points the opposite way to
            // the increase arrow.
            rotation = 180f
            val eink_s_normal_bg_drawable = R.drawable.eink_s_normal_bg_drawable
            backgroundResource = eink_s_normal_bg_drawable

            onClick {
                // Reads the shown value, steps down by one, and lets the setter wrap anything
                // below zero.
                time -= 1
            }

        }.lparams {
            topToTop = constraintParentId
        }

        timeText = ankoView({ DinBoldTextView(it) }, 0) {
            with(FontSizeManager) {
                fontAdaptive { setTextSize(toFontSize(24f)) }
            }
        }.lparams {
            topMargin = dip(33)
            bottomMargin = dip(37)
            alignParent4()
        }


        increaseView = imageView {
            horizontalPadding = dip(8)
            verticalPadding = dip(5)

            val icon_general_dropdown_arrow = R.drawable.icon_general_dropdown_arrow
            val mNormalDrawable: Drawable = Drawables.getDrawable(context, icon_general_dropdown_arrow)!!
            val mPressedDrawable = Drawables.getDrawable(
                    context,
                    icon_general_dropdown_arrow,
                    android.R.color.white
            )
            val mDisabledDrawable = Drawables.getDrawable(
                    context,
                    icon_general_dropdown_arrow
            )!!.mutate().also {
                it.alpha = (Color.alpha(Color.WHITE) * 0.5).roundToInt()
            }

            val mStateListDrawable = StateListDrawable().also {
                it.addState(intArrayOf(android.R.attr.state_enabled.unaryMinus()), mDisabledDrawable)
                it.addState(intArrayOf(android.R.attr.state_pressed), mPressedDrawable)
                it.addState(intArrayOf(), mNormalDrawable)
            }
            setImageDrawable(mStateListDrawable)

            val eink_s_normal_bg_drawable = R.drawable.eink_s_normal_bg_drawable
            backgroundResource = eink_s_normal_bg_drawable

            onClick {
                time += 1
            }

        }.lparams {
            bottomToBottom = constraintParentId
        }

    }

    var time: Int
        get() {
            // Empty or non-numeric text, as before the first assignment, reads as 0, so a first
            // tap on decrease shows mathBase - 1.
            return timeText.text.toString().toIntOrNull() ?: 0
        }
        set(value) {
            // Wrap around within [0, mathBase)
            val time = if (value >= mathBase) {
                // Any value at or above mathBase becomes 0, and any negative value becomes
                // mathBase - 1. With mathBase 60, 59 + 1 shows 00, 0 - 1 shows 59, and 75 also
                // shows 00.
                0
            } else if (value < 0) {
                mathBase - 1
            } else {
                value
            }
            // Zero-pads to two digits, e.g. 7 shows as 07; values of 100 or more print all their
            // digits.
            if (time < 10) {
                timeText.text = "0$time"
            } else {
                timeText.text = time.toString()
            }
        }
}

/**
 * Adds a new picker to the receiver layout and runs init on it.
 */
inline fun ViewManager.timeSelectView(init: TimeSelectView.() -> Unit): TimeSelectView {
    return ankoView({ TimeSelectView(it) }, 0, init)
}
