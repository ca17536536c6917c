/*
 * Anko DSL builder that creates a WRAutoSizeImageView in the parent's context. It applies the init
 * block, adds the view to the parent and returns it.
 */
@file:JvmName("WRAutosizeImageViewKt")

package com.tencent.calvaza.ui.base

import android.view.ViewManager

import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.wrAutoSizeImageView(init: WRAutoSizeImageView.() -> Unit): WRAutoSizeImageView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = WRAutoSizeImageView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
