/*
 * Builder extension for BookReadingInfoItemView that runs the init block before adding the view to
 * its parent, then returns the view.
 */
@file:JvmName("BookReadingInfoItemViewKt")

package com.tencent.calvaza.book.detail.view

import android.view.ContextThemeWrapper
import android.view.ViewManager
import viewbuilder.ViewBuilderHelper

inline fun ViewManager.bookReadingInfoItemView(
        theme: Int = 0, config: BookReadingInfoItemView.CONFIG = BookReadingInfoItemView.defaultConfig, init: BookReadingInfoItemView.() -> Unit): BookReadingInfoItemView {
    val context = ViewBuilderHelper.wrapContext(ViewBuilderHelper.getContext(this), 0)
    // A theme of 0 means no ContextThemeWrapper; any other value themes only this view.
    val view = if (theme == 0) {
        BookReadingInfoItemView(context, config)
    } else {
        BookReadingInfoItemView(ContextThemeWrapper(context, theme), config)
    }
    view.init()
    ViewBuilderHelper.addView(this, view)
    return view
}
