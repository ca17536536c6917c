/*
 * Anko DSL builder for TopCropImageView. It wraps the parent's context, applies an optional theme,
 * runs init, and only then adds the view to the parent.
 */
@file:JvmName("TopCropImageViewKt")

package com.tencent.calvaza.home.view.reviewitem.view

import androidx.appcompat.view.ContextThemeWrapper
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.topCropImageView(styleRes: Int = 0, init: TopCropImageView.() -> Unit): TopCropImageView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    // A styleRes of 0 means no ContextThemeWrapper is used.
    val view = if (styleRes == 0) TopCropImageView(context) else TopCropImageView(ContextThemeWrapper(context, styleRes))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
