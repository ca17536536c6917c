@file:JvmName("WRFakeSearchBarKt")

package com.tencent.calvaza.store.view

import android.view.ViewManager

import org.jetbrains.anko.j.a

// The theme argument is not applied; the bar is always created with the manager's own context.
inline fun ViewManager.wrFakeSearchBar(theme: Int = 0, init: WRFakeSearchBar.() -> Unit): WRFakeSearchBar {
    val context = a.a(a.a(this), 0)
    val bar = WRFakeSearchBar(context)
    // init configures the bar before a.a receives it, and that same bar is then returned.
    bar.init()
    a.a(this, bar)
    return bar
}
