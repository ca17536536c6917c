/*
 * Button that dims when pressed or disabled, with a title line and an optional second line, each
 * styled from its own dialog theme; render sets the text and picks the title size.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRUIHelper

class PayDialogActionButton(context: Context) : QMUIAlphaLinearLayout(context) {
    private val mSubTitleView: WRTextView
    private val mTitleView: WRTextView

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenDisable(true)

        // Each line takes its style from a ContextThemeWrapper around the button's context.
        mTitleView = WRTextView(ContextThemeWrapper(context, R.style.wr_dialog_pay_btn_line1))
        mTitleView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        mTitleView.setTextStyle(4)
        addView(mTitleView)

        mSubTitleView = WRTextView(ContextThemeWrapper(context, R.style.wr_dialog_pay_btn_line2))
        val subTitleViewLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // A 1dp gap between the two lines.
        subTitleViewLayoutParams.topMargin = QMUIDisplayHelper.dp2px(context, 1f.toInt())
        addView(mSubTitleView, subTitleViewLayoutParams)
    }

    fun render(title: CharSequence, subTitle: CharSequence?) {
        val hasSubTitle = subTitle != null && subTitle.length != 0
        mTitleView.text = title
        // Example: with a non-empty subtitle the title base size is 17, otherwise 15, passed
        // through FontSizeManager and then WRUIHelper.
        mTitleView.setTextSize(WRUIHelper.textSize(context, FontSizeManager.toFontSize(if (hasSubTitle) 17f else 15f)))

        // A null or empty subtitle hides its view with GONE, leaving the title centered alone.
        if (hasSubTitle) {
            mSubTitleView.visibility = View.VISIBLE
            mSubTitleView.text = subTitle
        } else {
            mSubTitleView.visibility = View.GONE
        }
    }
}
