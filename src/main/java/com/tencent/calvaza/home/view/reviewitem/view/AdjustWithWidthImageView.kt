/*
 * Image view that, once it has a drawable, sets its own height from the measured width and the
 * drawable's aspect ratio, capped at 300dp.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.anko.dip
import kotlin.math.min

@StabilityInferred(parameters = 0)
class AdjustWithWidthImageView(context: Context) : AppCompatImageView(context) {
    init {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newHeightMeasureSpec = heightMeasureSpec
        drawable?.let {
            val ratio = it.intrinsicHeight / it.intrinsicWidth.toFloat()
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Example: width 1080 with a 400x200 drawable gives ratio 0.5 and height 540, used as
            // an exact height unless dip(300) is smaller.
            val height = (width * ratio).toInt()
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(min(context.dip(300), height),
                    MeasureSpec.EXACTLY)
        }
        // Without a drawable, the parent's height spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
