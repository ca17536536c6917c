package com.tencent.calvaza.ui

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * Anko builder that creates a BookCurrentReadingView inside any ViewManager, applies init to it
 * and adds it.
 */
inline fun ViewManager.bookCurrentReadingView(init: (BookCurrentReadingView.() -> Unit)): BookCurrentReadingView =
        ankoView({ BookCurrentReadingView(it) }, theme = 0, init = init)
