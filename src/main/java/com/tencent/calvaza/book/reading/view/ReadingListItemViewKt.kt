/*
 * Provides Anko-style builders on ViewManager for the three list row views. Each builder
 * constructs the view with ankoView and theme 0, which adds it to the receiving parent, and then
 * runs the caller's init block on it.
 */
package com.tencent.calvaza.book.reading.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * The mode is passed unchanged to the view's constructor.
 */
fun ViewManager.readingListItemProgressView(mode: ReadingDetailBaseItemView.Mode, init: ReadingListItemProgressView.() -> Unit): ReadingListItemProgressView {
    return ankoView({ ReadingListItemProgressView(it, mode) }, theme = 0) {
        init()
    }
}

fun ViewManager.readingListItemReviewView(mode: ReadingDetailBaseItemView.Mode, init: ReadingListItemReviewView.() -> Unit): ReadingListItemReviewView {
    return ankoView({ ReadingListItemReviewView(it, mode) }, theme = 0) {
        init()
    }
}

fun ViewManager.readingListItemUserView(init: ReadingListItemUserView.() -> Unit): ReadingListItemUserView {
    return ankoView({ ReadingListItemUserView(it) }, theme = 0) {
        init()
    }
}
