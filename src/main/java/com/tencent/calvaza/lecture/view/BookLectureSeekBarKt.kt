/*
 * Builds a BookLectureSeekBar with a context derived from this ViewManager, runs init on it before
 * passing it on with this manager, and returns it.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.view.ViewManager
import org.jetbrains.anko.j.a

inline fun ViewManager.bookLectureSeekBar(init: BookLectureSeekBar.() -> Unit): BookLectureSeekBar {
    val ankoInternals = a.a
    val context: Context = ankoInternals.a(ankoInternals.a(this), 0)
    val bar = BookLectureSeekBar(context)
    bar.init()
    a.a.a(this, bar)
    return bar
}
