package com.tencent.calvaza.pay.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.TextTools
import org.jetbrains.anko.custom.ankoView

/**
 * The action row at the bottom of a pay dialog: the buttons added share its width equally, at
 * the pay button height, with a gap between them. Buttons made by createSingleLineButton take the
 * container's style.
 */
open class PayDialogActionContainer(context: Context) : LinearLayout(context) {

    enum class Style {
        /** The plain pay button look (wr_dialog_pay_btn). */
        Normal,
        /** Light text on the membership yellow. */
        Yellow
    }

    var style: Style = Style.Normal

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    @JvmName("applyStyle")
    fun setStyle(style: Style) {
        this.style = style
    }

    fun addButton(button: View) {
        val lp = LayoutParams(0, resources.getDimensionPixelSize(R.dimen.pay_detail_btn_height), 1f)
        if (childCount > 0) {
            lp.leftMargin = QMUIDisplayHelper.dp2px(context, 12)
        }
        addView(button, lp)
    }

    companion object {
        /** A one-line button in [style]'s colours; the caller sets its text and click. */
        @JvmStatic
        fun createSingleLineButton(context: Context, style: Style): TextView {
            val button: TextView = QMUIAlphaTextView(ContextThemeWrapper(context, R.style.wr_dialog_pay_btn), null, 0)
            button.gravity = Gravity.CENTER
            button.maxLines = 1
            TextTools.setTextStyle(4, button)
            if (style == Style.Yellow) {
                button.setTextColor(ContextCompat.getColor(context, R.color.memberCard_button_text))
                button.background = GradientDrawable().apply {
                    setColor(ContextCompat.getColor(context, R.color.memberCard_buyItem_text1_yellow))
                    cornerRadius = QMUIDisplayHelper.dp2px(context, 4).toFloat()
                }
            }
            return button
        }
    }
}

inline fun ViewManager.payDialogActionContainer(init: PayDialogActionContainer.() -> Unit): PayDialogActionContainer {
    return ankoView({ context -> PayDialogActionContainer(context) }, theme = 0) { init() }
}
