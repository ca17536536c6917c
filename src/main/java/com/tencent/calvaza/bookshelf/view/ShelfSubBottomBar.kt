/*
 * Builds a white bottom bar with a top divider that holds four radio-style buttons, each tied to a
 * millisecond time range. A click flips the button's own check state and then calls a callback
 * that the bar shares with every button. When the button becomes checked, that callback unchecks
 * the other buttons and reports the button's log event. In every case it forwards the new state
 * and the button's range to checkListener. clearCheck resets the buttons without notifying anyone.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.appendCalvaZaLsBoldSpan
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class ShelfSubBottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : _QMUIConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Called on every click, including when a button is unchecked, so listeners get false plus
     * that button's range and must handle both cases.
     */
    var checkListener: ((check: Boolean, timeRange: LongRange) -> Unit)? = null

    init {
        backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
        onlyShowTopDivider(0, 0, dimen(com.tencent.qbar.R.dimen.list_divider_height), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        // Checking one button unchecks all the others
        val clickAction: (check: Boolean, btn: ShelfSubBottomBar.CheckButton) -> Unit = { check, btn ->
            if (check) {
                // Only CheckButton children are changed, and the identity check skips the clicked
                // button. Setting isCheck directly only redraws the icon, so the buttons switched
                // off here do not call checkListener.
                for (child in children) {
                    if (child !== btn && child is CheckButton) {
                        child.isCheck = false
                    }
                }
                // Logged only when a button becomes checked, never when it is unchecked.
                btn.log.report()
            }
            checkListener?.invoke(check, btn.timeRange)
        }
        // Long.MIN_VALUE..Long.MAX_VALUE contains every Long, so this range matches any input
        // value.
        val btnSelectAll = CheckButton(context, "选择全部", Long.MIN_VALUE..Long.MAX_VALUE, KVLog.EInkLauncher.Bookshelf_Editing_Select_All_Touch, clickAction)
        // 7 days is 604,800,000 ms, so this range is 0..604,800,000 inclusive.
        val btn7DayRead = CheckButton(context, SpannableStringBuilder().apply {
            appendCalvaZaLsBoldSpan("7")
            append("天内读过")
        }, 0..TimeUnit.DAYS.toMillis(7), KVLog.EInkLauncher.Bookshelf_Editing_Select_7_Day_Read_Touch, clickAction)
        val btn30DayRead = CheckButton(context, SpannableStringBuilder().apply {
            appendCalvaZaLsBoldSpan("30")
            append("天内读过")
        }, 0..TimeUnit.DAYS.toMillis(30), KVLog.EInkLauncher.Bookshelf_Editing_Select_30_Day_Read_Touch, clickAction)
        // Starts at 2,592,000,000 ms inclusive, the same value that ends the 30-day-read range, so
        // both ranges contain that single endpoint.
        val btn30DayUnRead = CheckButton(context, SpannableStringBuilder().apply {
            appendCalvaZaLsBoldSpan("30")
            append("天未读过")
        }, TimeUnit.DAYS.toMillis(30)..Long.MAX_VALUE, KVLog.EInkLauncher.Bookshelf_Editing_Select_30_Day_Unread_Touch, clickAction)

        // The four 0-width views linked left and right to their neighbours form a horizontal chain
        // that splits the width equally. The chain style is read from the head view, so it is set
        // only here.
        addView(btnSelectAll, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            alignParentVer()
            leftToLeft = constraintParentId
            // btn7DayRead.id is usable before that view is added because CheckButton assigns its
            // id in its own init.
            rightToLeft = btn7DayRead.id
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
        })
        addView(btn7DayRead, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            alignParentVer()
            leftToRight = btnSelectAll.id
            rightToLeft = btn30DayRead.id
        })
        addView(btn30DayRead, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            alignParentVer()
            leftToRight = btn7DayRead.id
            rightToLeft = btn30DayUnRead.id
        })
        addView(btn30DayUnRead, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            alignParentVer()
            leftToRight = btn30DayRead.id
            rightToRight = constraintParentId
        })
    }

    /**
     * Goes through the setter, which only swaps icons, so checkListener is not called and the
     * caller must reset its own selection state.
     */
    fun clearCheck() {
        for (child in children) {
            if (child is CheckButton) {
                if (child.isCheck) {
                    child.isCheck = false
                }
            }
        }
    }

    private class CheckButton(
        context: Context,
        inputText: CharSequence,
        val timeRange: LongRange,
        val log: KVLog.EInkLauncher,
        clickAction: (check: Boolean, btn: ShelfSubBottomBar.CheckButton) -> Unit
    ) : _QMUILinearLayout(context) {
        /**
         * The setter does not compare against the old value, so assigning the same value still
         * rebuilds the icon. The initial false is written to the field directly, so icon is not
         * read before init assigns it.
         */
        var isCheck: Boolean = false
            set(value) {
                field = value
                if (value) {
                    val normal = Drawables.getDrawable(icon.context, R.drawable.icon_radiobox_checked)!!
                    val pressed = Drawables.getDrawable(icon.context, R.drawable.icon_radiobox_checked, android.R.color.white)
                    // mutate() keeps the 50% alpha off the drawable used for the normal state. 255
                    // * 0.5 = 127.5, which roundToInt turns into 128.
                    val disabled = Drawables.getDrawable(icon.context, R.drawable.icon_radiobox_checked)!!.mutate().apply { alpha = (255 * 0.5).roundToInt() }
                    icon.setImageDrawable(StateListDrawable().apply {
                        // StateListDrawable uses the first state set that matches, so disabled
                        // wins over pressed. The empty set must stay last as the fallback.
                        addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                        addState(intArrayOf(android.R.attr.state_pressed), pressed)
                        addState(intArrayOf(), normal)
                    })
                } else {
                    val normal = Drawables.getDrawable(icon.context, R.drawable.icon_radiobox)!!
                    val pressed = Drawables.getDrawable(icon.context, R.drawable.icon_radiobox, android.R.color.white)
                    val disabled = Drawables.getDrawable(icon.context, R.drawable.icon_radiobox)!!.mutate().apply { alpha = (255 * 0.5).roundToInt() }
                    icon.setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                        addState(intArrayOf(android.R.attr.state_pressed), pressed)
                        addState(intArrayOf(), normal)
                    })
                }
            }

        private val icon: AppCompatImageView
        init {
            // The id is generated here so the parent bar can reference it in its constraints
            // before the button is added.
            id = generateViewId()
            orientation = HORIZONTAL
            verticalPadding = dimen(R.dimen.bookshelf_bottombar_checkbox_padding)
            background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
            gravity = Gravity.CENTER
            val iconSize = dimen(R.dimen.bookshelf_bottombar_checkbox_size)
            icon = ankoView({ AppCompatImageView(it) }, 0) {
                // The icon takes on the button's pressed and enabled state, so its state list
                // reacts to touches on the whole row.
                isDuplicateParentStateEnabled = true
                val normal = Drawables.getDrawable(this.context, R.drawable.icon_radiobox)!!
                val pressed = Drawables.getDrawable(this.context, R.drawable.icon_radiobox, android.R.color.white)
                val disabled = Drawables.getDrawable(this.context, R.drawable.icon_radiobox)!!.mutate().apply { alpha = (255 * 0.5).roundToInt() }
                setImageDrawable(StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                    addState(intArrayOf(android.R.attr.state_pressed), pressed)
                    addState(intArrayOf(), normal)
                })
            }.also {
                it.layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
            }
            ankoView({ WRTextView(it) }, 0) {
                // Shares the parent's state so the text colour state list follows presses on the
                // whole button, like the icon does.
                isDuplicateParentStateEnabled = true
                typeface = Typeface.DEFAULT_BOLD
                FontSizeManager.fontAdaptive(this) {
                    setTextSize(FontSizeManager.toFontSize(14f))
                }
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                text = inputText
            }.also {
                it.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    leftMargin = dimen(R.dimen.bookshelf_bottombar_checkbox_text_margin_left)
                }
            }

            onClick {
                // The button flips itself before calling the shared callback, so clicking a
                // checked button unchecks it and leaves no button checked.
                isCheck = !isCheck
                clickAction.invoke(isCheck, this)
            }
        }
    }
}
