/*
 * Shows a sold-out notice that fills the view: a warning icon above a fixed 16sp gray line saying
 * the content can't be viewed for now. Each constructor adds the same two children and links them
 * into a packed vertical chain. The chain keeps them together as one block, centered horizontally
 * and placed 30% of the way down the spare height.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

@StabilityInferred(parameters = 0)
class StoryDetailSoldOutView : _QMUIConstraintLayout {
    constructor(context: Context) : super(context) {
        // Both ids are made before either view exists, so the icon's constraints can refer to the
        // text view that is added after it.
        val imageViewID = QMUIViewHelper.generateViewId()
        val textViewID = QMUIViewHelper.generateViewId()
        ankoView({ AppCompatImageView(it) }, 0) {
            id = imageViewID
            setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_warning))
        }.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            topToTop = ConstraintSet.PARENT_ID
            // The icon's bottom and the text's top point at each other, which forms the vertical
            // chain; the icon is the chain's head, so the style and bias set here govern the pair.
            bottomToTop = textViewID
            verticalChainStyle = ConstraintSet.CHAIN_PACKED
            // In a packed chain, a bias of 0.3 puts the block 30% into the free space: a 1000px
            // view holding a 200px block has 800px spare, so the icon starts 240px from the top.
            verticalBias = 0.3f
        }
        ankoView({ WRTextView(it) }, 0) {
            id = textViewID
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_gray_0))
            text = "此内容暂无法查看"
        }.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            topToBottom = imageViewID
            topMargin = context.dip(24)
            bottomToBottom = ConstraintSet.PARENT_ID
        }
    }

    /**
     * Builds the same layout as the single-argument constructor and hands the attributes only to
     * the parent, so any change to the children must be made in both constructors.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        val imageViewID = QMUIViewHelper.generateViewId()
        val textViewID = QMUIViewHelper.generateViewId()
        ankoView({ AppCompatImageView(it) }, 0) {
            id = imageViewID
            setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_warning))
        }.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            topToTop = ConstraintSet.PARENT_ID
            bottomToTop = textViewID
            verticalChainStyle = ConstraintSet.CHAIN_PACKED
            verticalBias = 0.3f
        }
        ankoView({ WRTextView(it) }, 0) {
            id = textViewID
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_gray_0))
            text = "此内容暂无法查看"
        }.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            topToBottom = imageViewID
            topMargin = context.dip(24)
            bottomToBottom = ConstraintSet.PARENT_ID
        }
    }
}
