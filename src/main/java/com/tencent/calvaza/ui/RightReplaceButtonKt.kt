/*
 * Anko-style builder that creates the button in the parent's context, runs the caller's init
 * block, then adds and returns it.
 */
@file:JvmName("RightReplaceButtonKt")

package com.tencent.calvaza.ui

import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

fun ViewManager.rightReplaceButton(init: RightReplaceButton.() -> Unit): RightReplaceButton {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val button = RightReplaceButton(context)
    button.init()
    AnkoInternals.addView(this, button)
    return button
}
