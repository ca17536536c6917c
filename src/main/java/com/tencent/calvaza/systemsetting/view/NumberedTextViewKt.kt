/*
 * Adds a NumberedTextView to the receiving ViewManager inside Anko builders and runs the init
 * block on it.
 */
@file:JvmName("NumberedTextViewKt")

package com.tencent.calvaza.systemsetting.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.numberedTextView(init: NumberedTextView.() -> Unit): NumberedTextView {
    return ankoView({ NumberedTextView(it) }, theme = 0, init = init)
}
