/*
 * Creates a ComicAddShelfView, runs the caller's init block on it, hands it to the receiver
 * through a.a, and returns it.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.view.ViewManager
import org.jetbrains.anko.j.a

inline fun ViewManager.comicAddShelfView(init: ComicAddShelfView.() -> Unit) : ComicAddShelfView {
    val internals = a.a
    val context: Context = internals.a(internals.a(this), 0)
    val view = ComicAddShelfView(context)
    view.init()
    a.a.a(this, view)
    return view
}
