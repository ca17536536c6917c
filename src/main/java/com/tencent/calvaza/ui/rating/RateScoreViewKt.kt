/*
 * Anko DSL builder that creates a RateScoreView, wrapped in styleRes's theme when styleRes is
 * non-zero, runs init on it, then adds it to the receiving ViewManager and returns it.
 */
@file:JvmName("RateScoreViewKt")

package com.tencent.calvaza.ui.rating

import android.view.ContextThemeWrapper
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.rateScoreView(styleRes: Int = 0, init: (RateScoreView) -> Unit): RateScoreView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = if (styleRes == 0) {
        RateScoreView(context)
    } else {
        RateScoreView(ContextThemeWrapper(context, styleRes))
    }
    init(view)
    AnkoInternals.addView(this, view)
    return view
}
