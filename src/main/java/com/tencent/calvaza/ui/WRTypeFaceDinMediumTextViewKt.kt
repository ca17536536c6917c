/*
 * Builder extension on ViewManager that constructs a WRTypeFaceDinMediumTextView and applies the
 * caller's init block. Only then does it pass the receiver and view to ankoInternals.a and return
 * the view.
 */
@file:JvmName("WRTypeFaceDinMediumTextViewKt")

package com.tencent.calvaza.ui

import android.view.ViewManager

import org.jetbrains.anko.j.a as AnkoInternals

inline fun ViewManager.wrTypeFaceDinMediumTextView(init: WRTypeFaceDinMediumTextView.() -> Unit): WRTypeFaceDinMediumTextView {
    val ankoInternals = AnkoInternals.a
    val context = ankoInternals.a(ankoInternals.a(this), 0)
    val view = WRTypeFaceDinMediumTextView(context)
    view.init()
    ankoInternals.a(this, view)
    return view
}
