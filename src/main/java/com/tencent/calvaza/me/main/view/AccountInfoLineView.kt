/*
 * After the normal measure pass, this layout finds the tallest AccountInfoView child and
 * re-measures each shorter one at that exact height, so they all share one height; other children
 * are left alone.
 */
package com.tencent.calvaza.me.main.view

import android.content.Context
import android.view.View

import org.jetbrains.anko._LinearLayout

class AccountInfoLineView(context: Context): _LinearLayout(context) {
    var isVertical = false // 是否为垂直布局，或者是水平布局
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 处理不同的高度，矫正为使用同一个高度
        val childCount = childCount
        // Stays -1 until an AccountInfoView child is found; for heights 40 and 56 it ends at 56.
        var height = -1
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if(child is AccountInfoView) {
                if (child.measuredHeight > height) {
                    height = child.measuredHeight
                }
            }
        }
        if (height > 0) {
            val childHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if(child is AccountInfoView) {
                    if (child.measuredHeight < height) {
                        // The width is held at its measured value and only the height grows.
                        child.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                child.measuredWidth,
                                View.MeasureSpec.EXACTLY
                            ), childHeightSpec
                        )
                    }
                }
            }
        }
        // 默认是水平变长，这里改为可以垂直的。
        if(isVertical) {
            // Measures again with the original specs, so the layout's own size is recomputed.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
