/*
 * Builds a BookLectureToggleView with a context derived from this ViewManager, runs init on it
 * before passing it on with this manager, and returns it.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.view.ViewManager
import org.jetbrains.anko.j.a

inline fun ViewManager.bookLectureToggleView(init: BookLectureToggleView.() -> Unit): BookLectureToggleView {
    val ankoInternals = a.a
    val context: Context = ankoInternals.a(ankoInternals.a(this), 0)
    val view = BookLectureToggleView(context)
    view.init()
    a.a.a(this, view)
    return view
}
