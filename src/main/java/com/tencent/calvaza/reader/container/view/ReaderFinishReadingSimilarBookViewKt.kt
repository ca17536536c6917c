/*
 * Builder extension that makes the view from a.a's context, runs init on it, passes it to a.a with
 * this manager, and returns it.
 */
package com.tencent.calvaza.reader.container.view

import android.view.ViewManager

import org.jetbrains.anko.j.a

inline fun ViewManager.readerFinishReadingSimilarBookView(init: ReaderFinishReadingSimilarBookView.() -> Unit): ReaderFinishReadingSimilarBookView {
    val context = a.a(a.a(this), 0)
    val view = ReaderFinishReadingSimilarBookView(context)
    view.init()
    a.a(this, view)
    return view
}
