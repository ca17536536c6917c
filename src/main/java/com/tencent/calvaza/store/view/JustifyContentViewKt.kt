/*
 * Anko builder that constructs a JustifyContentView, runs init on it and adds it to this
 * ViewManager.
 */
package com.tencent.calvaza.store.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.justifyContentView(init: (JustifyContentView).() -> Unit): JustifyContentView {
    return ankoView(::JustifyContentView, 0, init)
}
