/*
 * Shows three WRRatingBar setups stacked vertically, each under a gray caption. The first is one
 * tinted vector drawable recoloured with a normal and a highlight colour, the second is a pair of
 * separate drawables, and the third is the same pair with a tint colour for each. All three share
 * the same range, step, spacing and starting value, so only the drawable setup differs between
 * them.
 */
package com.tencent.calvaza.ui.base

import android.content.Context

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.wrRatingBar
import com.tencent.calvaza.ui.wrTextView

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class WRRatingBarDemoView(context: Context) : _WRLinearLayout(context), DemoViewInf {
    init {
        orientation = VERTICAL
        // Captions after the first are spaced 16dp from the bar above, while each bar sits 4dp
        // under its caption.
        val lpMarginTop16 = dip(16)
        val lpMarginTop4 = dip(4)

        wrTextView {
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_2))
            textSize = 14f
            text = "使用一个 Drawable + 2 个 color"
        }.lparams(matchParent, wrapContent)

        // tint drawable
        wrRatingBar {
            maxNumber = 100
            stepSize = 1
            iconSpacing = dip(2)
            currentNumber = 50
            tintDrawable = QMUIDrawableHelper.getVectorDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_star_share_picture)
            // 0xFFDEE0E2 exceeds Int.MAX_VALUE, so Kotlin types it as Long; toInt keeps the low 32
            // bits, giving the negative Int that encodes this opaque ARGB colour.
            normalColor = 0xFFDEE0E2.toInt()
            highlightColor = 0xFF717882.toInt()
        }.lparams(wrapContent, wrapContent) {
            topMargin = lpMarginTop4
        }

        wrTextView {
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_2))
            textSize = 14f
            text = "使用不同 Drawable"
        }.lparams(matchParent, wrapContent) {
            topMargin = lpMarginTop16
        }

        // different drawable
        wrRatingBar {
            maxNumber = 100
            stepSize = 1
            iconSpacing = dip(2)
            currentNumber = 50
            // setDrawables takes two drawable resource ids here, with no colours supplied.
            setDrawables(com.tencent.calvaza.eink.R.drawable.icon_card_star, com.tencent.calvaza.eink.R.drawable.icon_card_star_selected)
        }.lparams(wrapContent, wrapContent) {
            topMargin = lpMarginTop4
        }

        wrTextView {
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_2))
            textSize = 14f
            text = "使用不同 Drawable + Drawable 各自的 tintColor"
        }.lparams(matchParent, wrapContent) {
            topMargin = lpMarginTop16
        }

        // different tintDrawable
        wrRatingBar {
            maxNumber = 100
            stepSize = 1
            iconSpacing = dip(2)
            currentNumber = 50
            // These are the same two resources as above, with 0xFFDEE0E2 paired with the first and
            // 0xFF717882 with the second.
            setDrawablesWithTintColor(
                    com.tencent.calvaza.eink.R.drawable.icon_card_star,
                    com.tencent.calvaza.eink.R.drawable.icon_card_star_selected,
                    0xFFDEE0E2.toInt(),
                    0xFF717882.toInt()
            )
        }.lparams(wrapContent, wrapContent) {
            topMargin = lpMarginTop4
        }
    }
}
