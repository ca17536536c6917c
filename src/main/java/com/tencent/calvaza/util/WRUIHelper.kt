/*
 * Converts text sizes and image dimensions: a text size gets the textSizeUnit integer resource
 * added before density scaling, and a width or height is derived from an aspect ratio, with each
 * Int result truncated by toInt.
 */
package com.tencent.calvaza.util

import android.content.Context
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.R

object WRUIHelper {
    const val TOUCH_SLOP = 6

    fun textSize(context: Context, textSize: Float): Float {
        return (textSize + context.resources.getInteger(R.integer.textSizeUnit).toFloat())
    }

    fun textSizeInPixel(context: Context, textSizeInSP: Float): Int {
        // With textSizeUnit 2 and density 3, an input of 14 gives (14 + 2) * 3 = 48, and any
        // fraction is dropped.
        return (textSize(context, textSizeInSP) * QMUIDisplayHelper.getDensity(context)).toInt()
    }

    fun getDrawableHeight(newWidth: Int, ratio: Float): Int {
        // ratio is width over height, so 300 / 1.5 gives 200; a ratio of 0 yields Infinity, which
        // toInt turns into Int.MAX_VALUE.
        var newHeight = (newWidth / ratio).toInt()
        return newHeight
    }

    fun getWidth(newHeight: Int, ratio: Float): Int {
        // Inverse of getDrawableHeight: 200 * 1.5 gives 300.
        var newWidth = (newHeight * ratio).toInt()
        return newWidth
    }
}
