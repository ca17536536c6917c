/*
 * Anko DSL builder that creates a MostWatchedBooksView with theme 0, adds it to this ViewManager
 * and runs init on it.
 */
@file:JvmName("MostWatchedBooksViewKt")

package com.tencent.calvaza.discover.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.mostWatchedBooksView(init: (MostWatchedBooksView.() -> Unit)): MostWatchedBooksView {
    return ankoView({ MostWatchedBooksView(it) }, theme = 0, init = init)
}
