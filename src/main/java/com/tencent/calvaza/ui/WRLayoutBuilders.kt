package com.tencent.calvaza.ui

import android.view.ViewManager

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Builds a _WRConstraintLayout against the parent's context, lets the caller configure it, then
 * attaches it to this ViewManager and returns it (the same create, init, add order as the builders
 * of WRAnkoView.kt).
 */
inline fun ViewManager.wrConstraintLayout(init: _WRConstraintLayout.() -> Unit): _WRConstraintLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = _WRConstraintLayout(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
