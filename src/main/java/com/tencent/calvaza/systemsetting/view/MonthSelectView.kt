/*
 * Shows a year and month label between two arrow buttons, and each tap moves a month counter that
 * starts from January 2020 back or forward by one. Both click handlers change monthCount, redraw
 * the label from the year and month derived from it, then call onChangeMonth with the new pair.
 * The previous arrow disables itself when the counter reaches zero, and the next arrow enables it
 * again once the counter is above zero.
 */
package com.tencent.calvaza.systemsetting.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.widget.ImageView
import android.widget.TextView

import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager.fontAdaptive
import com.tencent.calvaza.fontsize.FontSizeManager.toFontSize
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.systemsetting.R

import java.util.Calendar

import kotlin.math.roundToInt

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.sp

/**
 * The class has only a Context constructor and is built in code, so the lint check for inflation
 * constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
class MonthSelectView(context: Context) : _QMUIConstraintLayout(context) {
    // Number of months elapsed since January 2020
    private var monthCount = Calendar.getInstance().get(Calendar.YEAR)
            .minus(2020) * 12 + Calendar.getInstance().get(Calendar.MONTH)
    /**
     * Receives (year, month), with month starting at 1; the default does nothing, so without a
     * listener a tap only updates the label.
     */
    var onChangeMonth: (Int, Int) -> Unit = { _, _ -> }

    /**
     * The var onChangeMonth already gets a JVM setter named setOnChangeMonth with this same
     * signature, so this function needs a different JVM name to avoid a clash.
     */
    @JvmName("setOnChangeMonthListener")
    fun setOnChangeMonth(listener: (Int, Int) -> Unit) {
        onChangeMonth = listener
    }
    private val previous: ImageView
    private val timeTextView: TextView
    private val next: ImageView

    init {

        previous = imageView {
            horizontalPadding = dip(6)
            verticalPadding = dip(4)
            // The arrow is loaded separately for each state; the disabled copy is mutated so that
            // its alpha change stays out of the shared drawable state.
            val drawable = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!
            val pressDrawable =
                    Drawables.getDrawable(context, R.drawable.icon_general_arrow, android.R.color.white)
            val unenabledDrawable = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!.mutate().apply {
                // 255 * 0.5 = 127.5, which rounds to 128, about half opacity.
                alpha = (255 * 0.5).roundToInt()
            }
            val stateListDrawable = StateListDrawable()
            // A StateListDrawable uses the first entry that matches, so disabled comes before
            // pressed and the empty state set comes last as the fallback.
            stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), unenabledDrawable)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
            stateListDrawable.addState(intArrayOf(), drawable)
            setImageDrawable(stateListDrawable)
            // The same icon is turned around to point opposite to the next arrow, which is not
            // rotated.
            rotation = 180f
            backgroundResource = R.drawable.eink_s_normal_bg_drawable
            onClick {
                // When the count reaches zero this button disables itself, so no more backward
                // taps arrive.
                monthCount--
                if (monthCount == 0) {
                    isEnabled = false
                }
                render()
                // The listener runs after render, so the label already shows the new month when it
                // is called.
                onChangeMonth(year, month)
            }
            layoutParams = LayoutParams(wrapContent, wrapContent).apply {
                alignParentVer()
                leftMargin = dip(12)
                leftToLeft = constraintParentId
                verticalMargin = dip(6)
            }
        }

        timeTextView = ankoView({ WRTextView(it) }, theme = 0) {
            fontAdaptive {
                textSize = toFontSize(12f)
            }
            typeface = Typeface.DEFAULT_BOLD
            layoutParams = LayoutParams(wrapContent, wrapContent).apply {
                alignParent4()
                verticalMargin = dip(9)
            }
        }

        next = imageView {
            horizontalPadding = dip(6)
            verticalPadding = dip(4)
            val drawable = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!
            val pressDrawable =
                    Drawables.getDrawable(context, R.drawable.icon_general_arrow, android.R.color.white)
            val unenabledDrawable = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!.mutate().apply {
                alpha = (255 * 0.5).roundToInt()
            }
            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), unenabledDrawable)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
            stateListDrawable.addState(intArrayOf(), drawable)
            setImageDrawable(stateListDrawable)
            backgroundResource = R.drawable.eink_s_normal_bg_drawable
            onClick {
                monthCount++
                if (monthCount > 0) {
                    // Turns back on the previous arrow, which the other handler may have disabled
                    // at zero.
                    previous.isEnabled = true
                }
                render()
                onChangeMonth(year, month)
            }
            layoutParams = LayoutParams(wrapContent, wrapContent).apply {
                alignParentVer()
                rightMargin = dip(12)
                rightToRight = constraintParentId
                verticalMargin = dip(6)
            }
        }
        // Fills in the label once all three views exist, because render reads timeTextView.
        render()
    }

    /**
     * Builds the label from a format with two positional integer arguments, year and month; the
     * size argument is the scaled 12 converted to pixels through sp.
     */
    private fun render() {
        timeTextView.apply {
            fontAdaptive {
                timeTextView.text = UIUtil.makeBigSizeSpannableString("%1\$d 年 %2\$d 月",
                        sp(toFontSize(12)), 0,
                        FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), year, month)
            }
        }
    }

    /**
     * The zero-based month of the year plus one; for monthCount 13, 13 % 12 + 1 = 2.
     */
    val month: Int
        get() = monthCount % 12 + 1

    /**
     * Whole years since 2020; monthCount 13 gives 13 / 12 + 2020 = 2021, so the pair is (2021, 2).
     */
    val year: Int
        get() = monthCount / 12 + 2020
}
