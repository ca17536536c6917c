/*
 * Anko builder that adds a TopSearchBar to this ViewManager and configures it with init.
 */
@file:JvmName("TopSearchBarKt")

package com.tencent.calvaza.ui.search

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.topSearchBar(init: TopSearchBar.() -> Unit): TopSearchBar {
    return ankoView(({ TopSearchBar(it) }), 0, init)
}
