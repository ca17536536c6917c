package com.tencent.calvaza.lecture.view

import android.view.ViewManager

import org.jetbrains.anko.j.a as AnkoInternals

inline fun ViewManager.bookLecturePlayerControlView(init: (BookLecturePlayerControlView) -> Unit) : BookLecturePlayerControlView {
    val context = AnkoInternals.a(AnkoInternals.a(this), 0)
    val view = BookLecturePlayerControlView(context)
    // init runs on the new view before it is handed to the manager and returned.
    init(view)
    AnkoInternals.a(this, view)
    return view
}
