/*
 * Anko DSL builder: creates a TopBarLayout, runs the init block, and adds it to this ViewManager.
 */
@file:JvmName("TopBarLayoutKt")

package com.tencent.calvaza.ui.topbar

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.topBarLayout(init: TopBarLayout.() -> Unit): TopBarLayout {
    return ankoView({ TopBarLayout(it) }, theme = 0, init = init)
}
