/*
 * Anko DSL builder that creates a ShelfUpdateView, adds it to the receiving ViewManager, and runs
 * init on it.
 */
@file:JvmName("ShelfUpdateViewKt")

package com.tencent.calvaza.discover.shelfupdate.view

import android.view.ViewManager

import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.shelfUpdateView(init: (@AnkoViewDslMarker ShelfUpdateView).() -> Unit): ShelfUpdateView {
    return ankoView({ ShelfUpdateView(it) }, theme = 0, init = init)
}
