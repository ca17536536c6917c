/*
 * Anko builder that creates a BookCurrentReadingView, adds it to the enclosing layout and applies
 * init.
 */
package com.tencent.calvaza.bookDetail.view

import android.content.Context
import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.bookCurrentReadingView(init: BookCurrentReadingView.() -> Unit): BookCurrentReadingView {
    return ankoView({ ctx: Context -> BookCurrentReadingView(ctx) }, 0) { init.invoke(this) }
}
