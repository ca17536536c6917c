package com.tencent.calvaza.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.qmuiteam.qmui.util.QMUINotchHelper

/**
 * How far the reader's content must keep off each screen edge because of a display notch. A side
 * without a notch gives 0; a side with one gives its safe inset plus the extra delta passed in.
 * The View variants (…1) read the insets of the view's window, the Activity variants those of the
 * activity's decor view, and the Context variants (…2) those of the activity behind the context
 * (0 when there is none).
 */
class NotchUtil private constructor() {

    private fun offset(inset: Int, extraDelta: Int): Int = if (inset > 0) inset + extraDelta else 0

    private fun decorOf(activity: Activity?): View? = activity?.window?.decorView

    private fun activityOf(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    fun getReaderNotchOffsetLeft1(view: View, extraDelta: Int): Int =
        offset(QMUINotchHelper.getSafeInsetLeft(view), extraDelta)

    fun getReaderNotchOffsetRight1(view: View, extraDelta: Int = 0): Int =
        offset(QMUINotchHelper.getSafeInsetRight(view), extraDelta)

    fun getReaderNotchOffsetTop1(view: View, extraDelta: Int): Int =
        offset(QMUINotchHelper.getSafeInsetTop(view), extraDelta)

    fun getReaderNotchOffsetBottom1(view: View, extraDelta: Int): Int =
        offset(QMUINotchHelper.getSafeInsetBottom(view), extraDelta)

    fun getReaderNotchOffsetLeft(activity: Activity, extraDelta: Int): Int =
        offset(QMUINotchHelper.getSafeInsetLeft(decorOf(activity)), extraDelta)

    fun getReaderNotchOffsetRight(activity: Activity, extraDelta: Int): Int =
        offset(QMUINotchHelper.getSafeInsetRight(decorOf(activity)), extraDelta)

    fun getReaderNotchOffsetTop(activity: Activity, extraDelta: Int): Int =
        offset(QMUINotchHelper.getSafeInsetTop(decorOf(activity)), extraDelta)

    fun getReaderNotchOffsetBottom(activity: Activity, extraDelta: Int): Int =
        offset(QMUINotchHelper.getSafeInsetBottom(decorOf(activity)), extraDelta)

    fun getReaderNotchOffsetLeft2(context: Context, extraDelta: Int): Int =
        offset(QMUINotchHelper.getSafeInsetLeft(decorOf(activityOf(context))), extraDelta)

    fun getReaderNotchOffsetRight2(context: Context, extraDelta: Int): Int =
        offset(QMUINotchHelper.getSafeInsetRight(decorOf(activityOf(context))), extraDelta)

    fun getReaderNotchOffsetTop2(context: Context, extraDelta: Int): Int =
        offset(QMUINotchHelper.getSafeInsetTop(decorOf(activityOf(context))), extraDelta)

    fun getReaderNotchOffsetBottom2(context: Context, extraDelta: Int): Int =
        offset(QMUINotchHelper.getSafeInsetBottom(decorOf(activityOf(context))), extraDelta)

    companion object {
        @JvmStatic
        val instance: NotchUtil by lazy { NotchUtil() }
    }
}
