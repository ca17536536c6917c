/*
 * Fixed-height background-coloured spacer: onMeasure keeps the parent's width spec but forces an
 * exact height from the review-list top gap dimension, whatever height the parent offers.
 */
package com.tencent.calvaza.profile.view

import android.content.Context
import android.view.View
import com.tencent.calvaza.ui.R

class ProfileSpaceView(context: Context):View(context) {
    init {
        setBackgroundResource(R.color.config_color_background)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightX = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.review_list_item_top_dep_height)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightX, MeasureSpec.EXACTLY))
    }
}
