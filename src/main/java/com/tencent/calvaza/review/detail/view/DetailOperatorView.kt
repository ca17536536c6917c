/*
 * Builds a horizontal bar that holds a square, bordered praise button, with an icon stacked above
 * a count label, and passes taps on the button to the host through onPraiseClick. The init block
 * creates the child views once and keeps the icon and the label, so render can later set the label
 * text and the icon state from a ReviewWithExtra. Clicks do nothing until onPraiseClick is
 * assigned.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

open class DetailOperatorView(context: Context): _QMUILinearLayout(context){
    /**
     * Assigned once in init through the also blocks below; readable from outside, but only this
     * class can replace it.
     */
    lateinit var praiseIcon: ImageView
        private set

    lateinit var praiseCountTv: TextView
        private set

    private val praiseContainer: ConstraintLayout

    /**
     * Read at click time rather than captured, so it can be set or swapped after construction;
     * null makes taps a no-op.
     */
    var onPraiseClick: ((view: View) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        // 赞按钮
        praiseContainer = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            setBorderColor(ContextCompat.getColor(this.context, com.tencent.qbar.R.color.black))
            setBorderWidth(dimen(com.tencent.qbar.R.dimen.button_border_width))
            radius = -1
            // Both ids are generated before either child exists because each child's constraints
            // refer to the other's id.
            val imageViewId = QMUIViewHelper.generateViewId()
            val textViewId = QMUIViewHelper.generateViewId()
            // 赞图标
            ankoView({ WRStateListImageView(it) }, 0) {
                id = imageViewId
                updateDrawable(
                        QMUIDrawableHelper.getVectorDrawable(this.context, R.drawable.icon_general_like),
                        QMUIDrawableHelper.getVectorDrawable(this.context, R.drawable.icon_general_like_active)
                )
            }.lparams(wrapContent, wrapContent) {
                alignParentHor()
                topToTop = constraintParentId
                bottomToTop = textViewId
                // Icon and text point at each other top to bottom, forming a vertical chain;
                // CHAIN_PACKED keeps them together as one group between the container's top and
                // bottom instead of spreading them apart.
                verticalChainStyle = ConstraintSet.CHAIN_PACKED
            }
            .also {
                praiseIcon = it
            }
            // 赞文字
            textView {
                id = textViewId
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(10F)
                }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(wrapContent, wrapContent) {
                alignParentHor()
                // Puts a 1dp gap between the icon and the text inside the packed chain.
                topMargin = dip(1)
                topToBottom = imageViewId
                bottomToBottom = constraintParentId
                verticalChainStyle = ConstraintSet.CHAIN_PACKED
            }.also {
                praiseCountTv = it
            }
        }
        .lparams(dimen(R.dimen.review_detail_praise_size), dimen(R.dimen.review_detail_praise_size))
        praiseContainer.apply {
            // The lambda looks up onPraiseClick on each tap, so a handler assigned after init
            // still fires.
            onClick { onPraiseClick?.invoke(it) }
        }
    }

    fun render(review: ReviewWithExtra) {
        // A count of zero or less shows the fixed label instead of a number; a positive count is
        // formatted by WRUIUtil.formatNumberToTenThousand.
        if (review.likesCount > 0) {
            praiseCountTv.text = "${WRUIUtil.formatNumberToTenThousand(review.likesCount.toLong())}"
        } else {
            praiseCountTv.text = "赞"
        }
        // The selected state mirrors isLike; the icon was given two drawables in init and is
        // driven by this state.
        praiseIcon.isSelected = review.isLike
    }
}
