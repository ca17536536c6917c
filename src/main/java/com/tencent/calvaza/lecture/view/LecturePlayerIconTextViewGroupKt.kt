/*
 * Builder for LecturePlayerIconTextViewGroup that uses the context from a.a and runs the init
 * block before a.a(this, group).
 */
@file:JvmName("LecturePlayerIconTextViewGroupKt")

package com.tencent.calvaza.lecture.view

import android.content.Context
import android.view.ViewManager
import org.jetbrains.anko.j.a

inline fun ViewManager.lecturePlayerIconTextViewGroup(init: LecturePlayerIconTextViewGroup.() -> Unit): LecturePlayerIconTextViewGroup {
    val context: Context = a.a(a.a(this), 0)
    val group = LecturePlayerIconTextViewGroup(context)
    group.init()
    a.a(this, group)
    return group
}
