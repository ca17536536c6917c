/*
 * A settings-style row with a bold title, a smaller subtitle under it and a rounded, bordered
 * button pinned to the right, all inside one constraint layout. The init block creates both text
 * views first, with their right edges constrained to an id generated for the button ahead of time.
 * It then builds and adds the button through initRightView and draws only a bottom divider. The
 * button starts disabled and the subtitle starts with fixed text; the three public fields are how
 * that text and state can be changed later.
 */
package com.tencent.calvaza

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIButton
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.qbar.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.wrapContent as ankoWrapContent

/**
 * The lint check is suppressed because the only constructor takes just a Context, so this view
 * cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class ClearCacheView(context: Context): _QMUIConstraintLayout(context) {


    /**
     * duplicateParentState on both text views lets the row's pressed or disabled state recolour
     * them through the color state list.
     */
    val titleView: QMUISpanTouchFixTextView
    val subTitleView: QMUISpanTouchFixTextView
    val rightIcon: QMUIButton

    init {
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        // Horizontal padding comes from a resource and vertical padding is 21dp; minHeight keeps
        // the row at least one setting item tall when the text is short.
        val padding = dimen(R.dimen.home_tab_horizontal_padding)
        setPadding(padding, context.dip(21), padding, context.dip(21))
        minHeight = dimen(com.tencent.calvaza.qr.R.dimen.setting_item_height)
        // the button is created last, but the text views are laid out to its left
        val rightIconId = QMUIViewHelper.generateViewId()
        titleView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            id = QMUIViewHelper.generateViewId()
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            isDuplicateParentStateEnabled = true
            textSize = 17f
            typeface = Typeface.DEFAULT_BOLD
            // Layout params are set after addView, so they replace the default params that addView
            // gave the child.
            AnkoInternals.addView(this@ClearCacheView, this)
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                topToTop = constraintParentId
                leftToLeft = constraintParentId
                // With both left and right constraints set, a bias of 0 keeps a short title flush
                // left instead of centred between the parent and the button.
                horizontalBias = 0f
                constrainedWidth = true
                rightToLeft = rightIconId
                rightMargin = context.dip(8)
            }
        }

        subTitleView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            id = QMUIViewHelper.generateViewId()
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            isDuplicateParentStateEnabled = true
            textSize = 13f
            AnkoInternals.addView(this@ClearCacheView, this)
            // A width of 0 means match-constraints, so the subtitle fills the span from the
            // parent's left edge to 8dp before the button.
            layoutParams = ConstraintLayout.LayoutParams(0, ankoWrapContent).apply {
                topToBottom = titleView.id
                topMargin = context.dip(5)
                rightMargin = context.dip(8)
                horizontalBias = 0f
                constrainedWidth = true
                leftToLeft = constraintParentId
                rightToLeft = rightIconId
            }
        }

        // The button is added last, but constraint layout resolves ids at layout time, so the
        // earlier views can still refer to it.
        rightIcon = initRightView(rightIconId)
        addView(rightIcon)
        // The divider is inset by the row's own left and right padding, so it lines up with the
        // text rather than the row's edges.
        onlyShowBottomDivider(paddingLeft, paddingRight, dimen(R.dimen.list_divider_height), ContextCompat.getColor(context, R.color.divider))

        // The subtitle begins with fixed text until something assigns a new value.
        subTitleView.text = "正在计算..."
        titleView.textSize = 17f
        subTitleView.textSize = 13f
    }

    /**
     * Builds and configures the button but does not add it; the caller adds it, and iconId must
     * match the id the text views are constrained to.
     */
    fun initRightView(iconId: Int): QMUIButton {
        return QMUIButton(context).apply {

            id = iconId
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
            setPadding(context.dip(17), 0, context.dip(17), context.dip(1))
            textSize = 14f
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color_without_disable))
            setTypeface(Typeface.DEFAULT_BOLD)
            setRadius(context.dip(15))
            setBorderColor(ContextCompat.getColor(context, R.color.border_color))
            setBorderWidth(dimen(R.dimen.border_width))
            setGravity(Gravity.CENTER)
            setChangeAlphaWhenDisable(true)
            // Starts disabled; setChangeAlphaWhenDisable dims it, and the text colour list is the
            // variant without a disabled state.
            isEnabled = false

            text = "清 理"
            // The 30dp height combined with the 15dp radius gives fully rounded ends, because the
            // radius is half the height.
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, context.dip(30)).apply {
                alignParentVer()
                rightToRight = constraintParentId
                topMargin = context.dip(2)
            }
        }
    }
}
