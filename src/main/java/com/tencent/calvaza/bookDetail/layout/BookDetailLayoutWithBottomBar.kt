/*
 * Extends the book detail layout with a fixed-height white tool bar at the bottom of the content
 * box. The bar is split equally between a read button and an add-to-shelf button. After adding the
 * bar, init moves the scroll content's bottom constraint from the parent's bottom to the bar's
 * top, so the scrolling content ends above the bar instead of running under it.
 */
package com.tencent.calvaza.bookDetail.layout

import com.tencent.calvaza.util.DensityUtil
import com.tencent.calvaza.ui.kotlin.ConstraintLayoutHelper
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.R
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.ArrowSpanBuilder
import com.tencent.calvaza.util.DensityUtil as DimenUtil
import com.tencent.calvaza.util.DrawableUtils

open class BookDetailLayoutWithBottomBar(context: Context): BookDetailLayout(context) {

    val bottomToolBar = QMUILinearLayout(context).apply {
        id = View.generateViewId()
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        orientation = LinearLayout.HORIZONTAL
        // Only the top edge of the bar gets a divider, drawn in the divider color.
        onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, R.color.divider))

        shadowElevation = DensityUtil.dimenToPx(context, R.dimen.shadow_minimum)
        shadowAlpha = 0.9f
    }

    val readBookTv = WRTextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(ResourcesCompat.getColor(context.resources, R.color.primary, context.theme))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dimenToPx(context, R.dimen.mostPx_36).toFloat())
        setTextStyle(3)

        text = resources.getString(R.string.book_detail_reading)
    }
    /**
     * This button starts with no text; renderAddToShelfButton sets it.
     */
    val addShelfBtn = WRTextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(ResourcesCompat.getColor(context.resources, R.color.primary, context.theme))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dimenToPx(context, R.dimen.mostPx_36).toFloat())
        setTextStyle(3)
    }

    init {
        // Both children have width 0 and weight 1, so they split the bar's width evenly.
        bottomToolBar.addView(readBookTv, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F))
        bottomToolBar.addView(addShelfBtn, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F))
        contentBox.addView(bottomToolBar, LayoutParams(0, DensityUtil.dimenToPx(context, R.dimen.book_detail_bottom_bar_height)).apply {
            ConstraintLayoutHelper.alignParentHorizontally(this)
            bottomToBottom = LayoutParams.PARENT_ID
        })
        // The superclass added contentLayout with constraint params bound to all four parent
        // edges. Setting bottomToBottom to UNSET clears the old anchor, so the bar's top is the
        // only bottom constraint and the content stops above the bar.
        contentLayout.layoutParams.let {
            if(it is ConstraintLayout.LayoutParams) {
                it.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                it.bottomToTop = bottomToolBar.id
            }
        }
    }
    /**
     * When showText is true, the text is built by ArrowSpanBuilder from the add-to-shelf string,
     * the future icon tinted dark70 and a 5dp value. When it is false, the button gets the shorter
     * add string with no icon.
     */
    fun renderAddToShelfButton(showText: Boolean) {
        if(showText) {
            val addShelfIcon = DrawableUtils.getDrawable(context,R.drawable.icon_future_small).apply {
                DrawableUtils.setTint(this, ContextCompat.getColor(context,R.color.dark70))
            }
            addShelfBtn.text = ArrowSpanBuilder.buildArrowSpan(true,DimenUtil.dpToPx(context,5),resources.getString(R.string.book_detail_add_to_shelf),addShelfIcon)
        } else {
            addShelfBtn.text = resources.getString(R.string.book_detail_add)
        }
    }
}
