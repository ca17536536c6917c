/*
 * Image view that fits a preferred size into the space the parent offers, keeping its aspect ratio
 * and never enlarging it. If either preferred dimension is negative, it measures like a plain
 * image view.
 */
package com.tencent.calvaza.ui.base

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

/**
 * Image View with auto size
 */
class WRAutoSizeImageView(context: Context) : AppCompatImageView(context) {

    var preferredWidth = -1
    var preferredHeight = -1

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (preferredWidth < 0 || preferredHeight < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val widthRatio = widthSize.toFloat() / preferredWidth
        val heightRatio = heightSize.toFloat() / preferredHeight
        // A zero size on one axis leaves only the other axis as the limit. If both are zero, the
        // ratio is 0 and the view measures 0x0.
        val ratio = if (widthRatio == 0f) {
            heightRatio
        } else if (heightRatio == 0f) {
            widthRatio
        } else {
            widthRatio.coerceAtMost(heightRatio)
        }
        // A ratio above 1 means the preferred size already fits, so normal measuring applies.
        if (ratio > 1.0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Example: preferred 200x100 with 100x300 offered gives ratios 0.5 and 3. The smaller,
        // 0.5, yields an exact 100x50.
        val newWidthSize = (preferredWidth * ratio).toInt()
        val newHeightSize = (preferredHeight * ratio).toInt()
        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newHeightSize, MeasureSpec.EXACTLY))
    }
}
