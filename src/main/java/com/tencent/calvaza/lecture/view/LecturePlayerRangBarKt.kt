/*
 * Builds a LecturePlayerRangBar and runs the caller's init block on it, then passes it to a.a with
 * this manager and returns it.
 */
package com.tencent.calvaza.lecture.view

import android.view.ViewManager
import org.jetbrains.anko.j.a

inline fun ViewManager.lecturePlayerRangBar(init : LecturePlayerRangBar.() -> kotlin.Unit) : LecturePlayerRangBar {
    val bar = LecturePlayerRangBar(a.a(a.a(this), 0))
    bar.init()
    a.a(this, bar)
    return bar
}
