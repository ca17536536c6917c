/*
 * Lays out a 152dp square panel of three tip lines above a full-width confirm button, all in the
 * init block. The middle line is a row holding a large amount text. The view sets neither the
 * amount nor a click action; it exposes moneyTextView and button so its builder can fill in the
 * formatted money and make the button dismiss the dialog.
 */
package com.tencent.calvaza.book.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._WRLinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * 展示获得金额的提示框
 */
internal class FundObtainedDialogView(context: Context) : _WRLinearLayout(context) {
    /**
     * Assigned as the last step of init, so it is set once construction returns; typed as View, so
     * callers can only attach listeners.
     */
    var button: View
    /**
     * Assigned inside a nested lambda, which the compiler does not count as definite
     * initialization, hence lateinit; reading it before init finishes throws.
     */
    lateinit var moneyTextView: TextView
    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        linearLayout {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            background = com.qmuiteam.qmui.widget.roundwidget.a().apply {
                setColor(ContextCompat.getColor(context, R.color.fund_round_bg))
            }
            textView {
                textSize = 14F
                textColor = ContextCompat.getColor(context, R.color.config_color_blue)
                text = resources.getString(R.string.fund_obtain_tips_line1)
            }.lparams(wrapContent, wrapContent)

            linearLayout {
                orientation = LinearLayout.HORIZONTAL

                // Left without text here; the 40sp amount is followed in the same horizontal row
                // by the 10sp line-2 text.
                moneyTextView = textView {
                    textSize = 40F
                    textColor = ContextCompat.getColor(context, R.color.config_color_blue)
                    // Drops the extra font padding so the tall number sits closer to the lines
                    // above and below.
                    includeFontPadding = false
                }

                textView {
                    textSize = 10F
                    textColor = ContextCompat.getColor(context, R.color.config_color_blue)
                    text = resources.getString(R.string.fund_obtain_tips_line2)
                }

            }.lparams(wrapContent, wrapContent) {
                topMargin = context.dip(11)
            }

            textView {
                textSize = 11F
                textColor = ContextCompat.getColor(context, R.color.config_color_blue)
                text = resources.getString(R.string.fund_obtain_tips_line3)
            }.lparams(wrapContent, wrapContent) {
                topMargin = context.dip(3)
            }


        }.lparams(context.dip(152), context.dip(152)) {
            topMargin = context.dip(24)
            bottomMargin = context.dip(24)
        }

        button = ankoView({ QMUIAlphaTextView(it) }, 0) {
            backgroundColor = ContextCompat.getColor(context, R.color.config_color_blue)
            text = resources.getString(R.string.confirm)
            textColor = ContextCompat.getColor(context, R.color.config_color_white)
            textSize = 15F
            gravity = Gravity.CENTER
        }.lparams(matchParent, context.resources.getDimensionPixelSize(R.dimen.pay_detail_btn_height))
    }
}
