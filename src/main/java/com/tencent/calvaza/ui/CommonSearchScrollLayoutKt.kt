package com.tencent.calvaza.ui

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * Anko builder that creates a CommonSearchScrollLayout inside any ViewManager, applies init to it
 * and adds it.
 */
inline fun ViewManager.searchScrollLayout(init: (CommonSearchScrollLayout.() -> Unit)): CommonSearchScrollLayout =
        ankoView({ CommonSearchScrollLayout(it) }, theme = 0, init = init)
