/*
 * Anko DSL builder that adds a BookLectureProgressRecordView to any ViewManager and applies init
 * to it.
 */
package com.tencent.calvaza.lecture.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.bookLectureProgressRecordView(init: BookLectureProgressRecordView.() -> Unit): BookLectureProgressRecordView {
    return ankoView({ ctx -> BookLectureProgressRecordView(ctx) }, 0, init)
}
