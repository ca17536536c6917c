package com.tencent.calvaza.ui.base

import android.content.Context

/**
 * Makes the app's text view with its text size (in sp) already set, for layouts that build a
 * WRTextView inline (ankoView({ WRTextViewFactory.create(it, 18f) }, 0) { ... }).
 */
object WRTextViewFactory {
    @JvmStatic
    fun create(context: Context, textSize: Float): WRTextView {
        return WRTextView(context).apply {
            this.textSize = textSize
        }
    }
}
