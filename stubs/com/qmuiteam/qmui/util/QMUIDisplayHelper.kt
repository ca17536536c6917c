// Stand-in for QMUI's QMUIDisplayHelper and its short-named twins (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

object QMUIDisplayHelper {
    /** Density of the display the process runs on. */
    @JvmField
    val DENSITY: Float = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    @JvmStatic
    fun getDensity(context: Context): Float = context.resources.displayMetrics.density

    @JvmStatic
    fun dp2px(context: Context?, dp: Int): Int =
        (dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun sp2px(context: Context, sp: Int): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics) + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun pxToDp(px: Float): Int = (px / Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun pxToDp(px: Int): Int = pxToDp(px.toFloat())

    @JvmStatic
    fun px2dp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** Width and height of the whole display, system bars included. */
    @JvmStatic
    fun getRealScreenSize(context: Context): IntArray {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: return intArrayOf(getScreenWidth(context), getScreenHeight(context))
        val p = Point()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealSize(p)
        return intArrayOf(p.x, p.y)
    }

    @JvmStatic
    fun getUsefulScreenWidth(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

    @JvmStatic
    fun getUsefulScreenHeight(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.heightPixels

    /** The usable width for a view: that of the screen its context shows on. */
    @JvmStatic
    fun getUsefulScreenWidth(view: android.view.View): Int = getUsefulScreenWidth(view.context)

    /** The usable height for a view: that of the screen its context shows on. */
    @JvmStatic
    fun getUsefulScreenHeight(view: android.view.View): Int = getUsefulScreenHeight(view.context)

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = dimenByName(context, "status_bar_height")

    @JvmStatic
    fun getNavMenuHeight(context: Context): Int {
        val real = getRealScreenSize(context)[1]
        val usable = getScreenHeight(context)
        return if (real > usable) real - usable else 0
    }

    @JvmStatic
    fun hasStatusBar(context: Context): Boolean =
        (context as? Activity)?.window?.attributes?.let {
            it.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0
        } ?: true

    @JvmStatic
    fun setFullScreen(activity: Activity?) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @JvmStatic
    fun cancelFullScreen(activity: Activity?) {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    internal fun dimenByName(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}

/** Short-named twin of QMUIDisplayHelper that some callers import. */
object DisplayHelper {
    @JvmStatic fun dp2px(context: Context, dp: Int): Int = QMUIDisplayHelper.dp2px(context, dp)
}
