package com.tencent.calvaza.ui.kotlin

import android.view.View

/**
 * The throttled click of ViewHelper.kt (View.onClick) in call-with-argument form, for the views
 * that call it as ViewClickHelper.onClick(view) { ... }.
 */
object ViewClickHelper {
    @JvmStatic
    @JvmOverloads
    fun onClick(view: View, wait: Long = 200L, block: (View) -> Unit) = view.onClick(wait, block)
}
