/*
 * Builds a vertical demo column of three captioned WRRatingBar instances that share the same range
 * and value (maximum 100, step 1, current 50). They differ only in how the star visuals are
 * supplied: one tint drawable with normal and highlight colors, a pair of plain drawables, or a
 * pair of drawables each given its own tint. Each caption sits above its bar and names that setup.
 */
package com.tencent.calvaza.account.fragment

import android.content.Context
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.account.R
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.WRRatingBar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class WRRatingBarDemoView(context: Context) : _QMUILinearLayout(context), DemoViewInf {

    init {
        orientation = LinearLayout.VERTICAL
        // dip converts density-independent units to pixels for this screen. The 16 value separates
        // caption groups, and the 4 value keeps each bar close to its caption.
        val padding16 = dip(16)
        val padding4 = dip(4)
        // In Anko, a theme argument of 0 creates the view without wrapping the context in an extra
        // theme.
        ankoView(::WRTextView, 0) {
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_2))
            textSize = 14f
            text = "使用一个 Drawable + 2 个 color"
        }.lparams(matchParent, wrapContent)
        ankoView(::WRRatingBar, 0) {
            maxNumber = 100
            stepSize = 1
            iconSpacing = dip(2)
            // With maxNumber 100 and stepSize 1, a value of 50 starts the bar at the midpoint of
            // its range.
            currentNumber = 50
            tintDrawable = QMUIDrawableHelper.getVectorDrawable(this.context, com.tencent.calvaza.eink.R.drawable.icon_star_share_picture)
            // These ARGB literals exceed the Int range, so Kotlin types them as Long; toInt keeps
            // the same 32 bits as the color int Android expects.
            normalColor = 0xffDEE0E2.toInt()
            highlightColor = 0xff717882.toInt()
        }.lparams(wrapContent, wrapContent) {
            topMargin = padding4
        }
        ankoView(::WRTextView, 0) {
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_2))
            textSize = 14f
            text = "使用不同 Drawable"
        }.lparams(matchParent, wrapContent) {
            topMargin = padding16
        }
        ankoView(::WRRatingBar, 0) {
            maxNumber = 100
            stepSize = 1
            iconSpacing = dip(2)
            currentNumber = 50
            // Same range and starting value as the first bar, so only the drawable source differs
            // between the demos.
            setDrawables(com.tencent.calvaza.eink.R.drawable.icon_card_star, com.tencent.calvaza.eink.R.drawable.icon_card_star_selected)
        }.lparams(wrapContent, wrapContent) {
            topMargin = padding4
        }
        ankoView(::WRTextView, 0) {
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_2))
            textSize = 14f
            text = "使用不同 Drawable + Drawable 各自的 tintColor"
        }.lparams(matchParent, wrapContent) {
            topMargin = padding16
        }
        ankoView(::WRRatingBar, 0) {
            maxNumber = 100
            stepSize = 1
            iconSpacing = dip(2)
            currentNumber = 50
            // Reuses the second bar's drawable pair and the first bar's two colors, so each
            // drawable gets its own tint.
            setDrawablesWithTintColor(com.tencent.calvaza.eink.R.drawable.icon_card_star, com.tencent.calvaza.eink.R.drawable.icon_card_star_selected, 0xffDEE0E2.toInt(), 0xff717882.toInt())
        }.lparams(wrapContent, wrapContent) {
            topMargin = padding4
        }
    }
}
