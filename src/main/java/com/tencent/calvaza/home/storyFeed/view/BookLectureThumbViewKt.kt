/*
 * Builds a BookLectureThumbView from a context taken from this manager, runs init on it, then
 * hands it to AnkoInternals.a and returns it.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.view.ViewManager
import org.jetbrains.anko.j.a as AnkoInternals

/**
 * 音频书讲书帧进度条Thumb
 */
inline fun ViewManager.bookLectureThumbView(init: BookLectureThumbView.() -> Unit): BookLectureThumbView {
    val context = AnkoInternals.a(AnkoInternals.a(this), 0)
    val view = BookLectureThumbView(context)
    view.init()
    AnkoInternals.a(this, view)
    return view
}
