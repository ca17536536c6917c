/*
 * Anko DSL builder that creates an UpdateBookList with theme 0, adds it to this ViewManager and
 * runs init on it.
 */
@file:JvmName("UpdateBookListKt")

package com.tencent.calvaza.discover.shelfupdate.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.updateBookList(init: (UpdateBookList.() -> Unit)): UpdateBookList {
    return ankoView({ UpdateBookList(it) }, 0, init)
}
