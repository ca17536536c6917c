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

/** The same create, init, add steps for a _WRLinearLayout (orientation and children set in [init]). */
inline fun ViewManager.wrLinearLayout(init: _WRLinearLayout.() -> Unit): _WRLinearLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = _WRLinearLayout(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/** The same create, init, add steps for a _WRFrameLayout (radius, shadow and children set in [init]). */
inline fun ViewManager.wrFrameLayout(init: _WRFrameLayout.() -> Unit): _WRFrameLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = _WRFrameLayout(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Builder forms named after the layout classes, for code that writes `_WRFrameLayout { ... }` /
 * `_WRConstraintLayout { ... }` inside a parent: the same as wrFrameLayout / wrConstraintLayout.
 * (A call with a Context still reaches the class's constructor.)
 */
@Suppress("FunctionName")
inline fun ViewManager._WRFrameLayout(init: _WRFrameLayout.() -> Unit): _WRFrameLayout = wrFrameLayout(init)

@Suppress("FunctionName")
inline fun ViewManager._WRConstraintLayout(init: _WRConstraintLayout.() -> Unit): _WRConstraintLayout = wrConstraintLayout(init)
