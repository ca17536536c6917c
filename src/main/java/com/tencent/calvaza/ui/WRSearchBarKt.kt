/*
 * Builder extension on ViewManager that constructs a WRSearchBar and runs the caller's init block
 * on it. It then passes the receiver and the bar to ankoInternals.a and returns the bar.
 */
@file:JvmName("WRSearchBarKt")

package com.tencent.calvaza.ui

import android.view.ViewManager

import org.jetbrains.anko.j.a as AnkoInternals

inline fun ViewManager.wrSearchBar(theme: Int = 0, init: WRSearchBar.() -> Unit): WRSearchBar {
    val ankoInternals = AnkoInternals.a
    val context = ankoInternals.a(ankoInternals.a(this), 0)
    val bar = WRSearchBar(context)
    bar.init()
    ankoInternals.a(this, bar)
    return bar
}
