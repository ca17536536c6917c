/*
 * Builds a list row with bold text on the left and an arrow icon on the right, joined in a
 * spread-inside horizontal chain. This pins them to the two padded edges. Both children copy the
 * row's state, so pressing or disabling the row restyles the text colour and the arrow together.
 * An optional inset bottom divider separates rows.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import kotlin.math.roundToInt
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

internal class BookmarkItem(context: Context, divider: Boolean): _QMUIConstraintLayout(context) {
    val textView: TextView

    init {
        setPadding(dip(12), 0, dip(12), 0)
        val leftId = QMUIViewHelper.generateViewId()
        val rightId = QMUIViewHelper.generateViewId()

        // The text is exposed as a field so callers can set the label. Its colour comes from a
        // colour state list, which changes with the row's pressed and enabled states.
        textView = textView {
            id = leftId
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(15f)
            }
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            // Without this, the text would keep its own default state and would not follow presses
            // on the row.
            isDuplicateParentStateEnabled = true
        }.lparams(wrapContent, wrapContent) {
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
            alignParentVer()
            leftToLeft = constraintParentId
            // The chain links text to arrow and arrow to text. With CHAIN_SPREAD_INSIDE on both,
            // the two ends sit at the edges and any spare space goes between them.
            rightToLeft = rightId
        }

        imageView {
            id = rightId
            val normalDrawable = Drawables.getDrawable(this.context, R.drawable.icon_general_arrow)!!
            val pressedDrawable = Drawables.getDrawable(this.context, R.drawable.icon_general_arrow, android.R.color.white)
            // mutate() gives this drawable its own state, so the half alpha (128 of 255) does not
            // change the normal arrow built from the same resource.
            val disabledDrawable = Drawables.getDrawable(this.context, R.drawable.icon_general_arrow)!!.mutate().apply {
                alpha = (255 * 0.5).roundToInt()
            }
            setImageDrawable(StateListDrawable().apply {
                // A StateListDrawable uses the first matching entry, so the disabled state wins
                // over pressed. The empty state set comes last and matches everything else.
                addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
                addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
                addState(intArrayOf(), normalDrawable)
            })
            isDuplicateParentStateEnabled = true
        }.lparams(wrapContent, wrapContent) {
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
            alignParentVer()
            leftToRight = leftId
            rightToRight = constraintParentId
        }

        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)

        if (divider) {
            // The divider is inset 12dp from both sides, matching the row's horizontal padding.
            onlyShowBottomDivider(
                    dip(12),
                    dip(12),
                    getContext().dimen(R.dimen.list_divider_height),
                    ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.list_divider))
        }
    }
}
