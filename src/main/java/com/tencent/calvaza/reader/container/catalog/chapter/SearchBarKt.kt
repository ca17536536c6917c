/*
 * Anko-style builder that creates a SearchBar from the parent's wrapped context and applies the
 * init block before adding it to the parent.
 */
@file:JvmName("SearchBarKt")

package com.tencent.calvaza.reader.container.catalog.chapter

import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

fun ViewManager.searchBar(styleRes: Int = 0, init: SearchBar.() -> Unit): SearchBar {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val searchBar = SearchBar(context)
    searchBar.init()
    AnkoInternals.addView(this, searchBar)
    return searchBar
}
