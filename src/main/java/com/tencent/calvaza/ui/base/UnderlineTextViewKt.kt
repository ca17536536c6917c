/*
 * Anko DSL builder that creates an UnderlineTextView in the parent's context. It runs the caller's
 * init block on the view before adding it to the parent, then returns it.
 */
@file:JvmName("UnderlineTextViewKt")

package com.tencent.calvaza.ui.base

import android.view.ViewManager

import org.jetbrains.anko.internals.AnkoInternals

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.underlineTextView(init: UnderlineTextView.() -> Unit): UnderlineTextView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = UnderlineTextView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
