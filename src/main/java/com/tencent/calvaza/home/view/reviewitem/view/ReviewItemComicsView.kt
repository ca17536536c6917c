/*
 * Lays out a comics thumbnail item for the review timeline. The init block applies the timeline
 * background, the side paddings and the container's corner radius and border, and the ratio
 * override fixes the thumbnail's aspect ratio. Callers then set the top padding to one of two dip
 * values through setPaddingTopWhenTopHasContent.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import org.jetbrains.anko.dip

open class ReviewItemComicsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null) : ComicsThumbsItemView(context, attrs) {

    private val viewPaddingLeft = resources.getDimensionPixelOffset(R.dimen.review_time_line_common_left_margin)
    // 顶部距离
    private val viewPaddingTop = this.context.dip(12)
    // 当顶部有更多区域时的顶部距离
    private val viewPaddingTopWhenTopHasContent = this.context.dip(14)
    private val viewPaddingRight = resources.getDimensionPixelOffset(R.dimen.review_list_item_padding_horizontal)

    init {
        setBackgroundResource(R.drawable.s_review_list_item_bg)
        setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingRight, 0)
        mContainer.let {
            it.setRadius(resources.getDimensionPixelOffset(R.dimen.review_time_line_common_radius))
            it.setBorderColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_9))
        }
        mThumbImageView.overStyle = 1
    }

    fun setPaddingTopWhenTopHasContent(has: Boolean) {
        // Inside run, paddingTop is this view's own top padding, because layout params have no
        // such property. When it differs from the 12dp default, the height grows by 14dp minus
        // 12dp (2dp) before the padding is set.
        layoutParams?.run {
            val paddingTop = paddingTop
            if(paddingTop != viewPaddingTop){
                height = height + viewPaddingTopWhenTopHasContent - viewPaddingTop
            }
        }
        QMUIViewHelper.setPaddingTop(this, if(has) viewPaddingTopWhenTopHasContent else viewPaddingTop )
    }

    /**
     * The getter always yields 0.46 and the setter discards writes, so callers cannot change the
     * thumbnail ratio.
     */
    override var ratio: Float
        get() {
            return 0.46f
        }
        set(value) {}
}
