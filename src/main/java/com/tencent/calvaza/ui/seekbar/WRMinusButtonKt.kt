/*
 * Anko-style builder that creates a WRMinusButton with the manager's context, runs the init block,
 * then adds it.
 */
package com.tencent.calvaza.ui.seekbar

import android.view.ViewManager

import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.wrMinusButton(init: WRMinusButton.() -> Unit): WRMinusButton {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val button = WRMinusButton(context)
    button.init()
    AnkoInternals.addView(this, button)
    return button
}
