/*
 * Anko DSL builder: creates a TopBar, runs the init block on it, and adds it to this ViewManager.
 */
@file:JvmName("TopBarKt")

package com.tencent.calvaza.ui.topbar

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.topBar(init: TopBar.() -> Unit): TopBar {
    return ankoView({ TopBar(it) }, theme = 0, init = init)
}
