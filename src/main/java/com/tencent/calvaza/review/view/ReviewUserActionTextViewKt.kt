/*
 * Anko-style builder that creates a ReviewUserActionTextView, optionally themed by a style
 * resource, and runs the caller's init block before the view is added to the ViewManager.
 */
@file:JvmName("ReviewUserActionTextViewKt")

package com.tencent.calvaza.review.view

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.ViewManager

import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.reviewUserActionTextView(styleRes: Int = 0, init: ReviewUserActionTextView.() -> Unit): ReviewUserActionTextView {
    val context: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    // A style resource of 0 means no theme wrapper is applied.
    val view = if (styleRes == 0) {
        ReviewUserActionTextView(context)
    } else {
        ReviewUserActionTextView(ContextThemeWrapper(context, styleRes))
    }
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
