/*
 * Builder extension that creates a BookInformationBuyView on the wrapped parent context. It runs
 * the init block before adding the view to the parent, then returns the view.
 */
@file:JvmName("BookInformationBuyViewKt")

package com.tencent.calvaza.book.detail.view

import android.view.ViewManager
import viewbuilder.ViewBuilderHelper

inline fun ViewManager.bookInformationBuyView(init: BookInformationBuyView.() -> Unit): BookInformationBuyView {
    val context = ViewBuilderHelper.wrapContext(ViewBuilderHelper.getContext(this), 0)
    val view = BookInformationBuyView(context)
    view.init()
    ViewBuilderHelper.addView(this, view)
    return view
}
