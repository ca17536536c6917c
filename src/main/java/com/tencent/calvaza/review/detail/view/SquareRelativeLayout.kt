package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A relative layout that is as tall as it is wide: the cells of a review's nine-picture grid.
 */
open class SquareRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is used for both sides, so the height follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
