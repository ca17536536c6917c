package com.tencent.calvaza.reader.container.pageview

import android.content.Context

/**
 * The book-introduction page for vertical scrolling. Same content as [BookIntroPageView], but as
 * a [HeightWrapContentPageView] it is as tall as its content: the container measures it with
 * AT_MOST, and when the height is not exact it shrinks to its content column's height (never
 * taller than the space offered).
 */
open class BookIntroVerPageView(context: Context) : BookIntroPageView(context), HeightWrapContentPageView {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            var height = contentView.measuredHeight + paddingTop + paddingBottom
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = height.coerceAtMost(MeasureSpec.getSize(heightMeasureSpec))
            }
            setMeasuredDimension(measuredWidth, height)
        }
    }
}
