package com.tencent.calvaza.util

import android.content.Context
import androidx.annotation.DimenRes

/**
 * dp/sp/dimension to pixel conversions under the names several views call them by
 * (dp2px, dip2px, dip, dpToPx, sp2px, dimenToPx), plus the screen width. Written for the callers that
 * imported a DensityUtil the project did not hold; rounds like QMUIDisplayHelper (+0.5f).
 */
object DensityUtil {
    /** The context may be a fragment's activity, typed nullable; it must be there when called. */
    @JvmStatic
    fun dp2px(context: Context?, dp: Int): Int = (dp * context!!.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int = (dp * context!!.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dip2px(context: Context, dp: Int): Int = dp2px(context, dp)

    @JvmStatic
    fun dip(context: Context, dp: Int): Int = dp2px(context, dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = dp2px(context, dp)

    @JvmStatic
    fun sp2px(context: Context, sp: Int): Int = (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    @JvmStatic
    fun dimenToPx(context: Context, @DimenRes resId: Int): Int = context.resources.getDimensionPixelSize(resId)

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
