package com.tencent.calvaza.util

import android.view.View

/**
 * Background colour setters for the views that call them as TextViewStyles.setBackgroundColor /
 * applyBackground; the view's padding is kept.
 */
object TextViewStyles {
    @JvmStatic
    fun setBackgroundColor(view: View, color: Int) {
        val l = view.paddingLeft
        val t = view.paddingTop
        val r = view.paddingRight
        val b = view.paddingBottom
        view.setBackgroundColor(color)
        view.setPadding(l, t, r, b)
    }

    @JvmStatic
    fun applyBackground(view: View, color: Int) = setBackgroundColor(view, color)
}
