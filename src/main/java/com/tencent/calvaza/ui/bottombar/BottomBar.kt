package com.tencent.calvaza.ui.bottombar

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * Adds a BottomBar to this view manager in Anko DSL with no theme override, then runs init on it.
 */
inline fun ViewManager.bottomBar(init: BottomBar.() -> Unit) = ankoView({ BottomBar(it) }, 0, init)
