/*
 * Anko-style builder that creates a WRWebView in the parent's context, runs the caller's block on
 * it, then adds it to the parent.
 */
@file:JvmName("WRWebViewKt")

package com.tencent.calvaza.ui.webview

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

fun ViewManager.wrWebView(styleRes: Int = 0, init: WRWebView.() -> Unit): WRWebView {
    val context: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    // A nonzero styleRes wraps the context in that theme.
    val view = if (styleRes == 0) {
        WRWebView(context)
    } else {
        WRWebView(ContextThemeWrapper(context, styleRes))
    }
    // The block runs before addView, so its settings exist before attachment.
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
