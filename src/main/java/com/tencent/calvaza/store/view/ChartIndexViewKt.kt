/*
 * Anko builder that constructs a ChartIndexView, runs init on it and adds it to this ViewManager.
 */
package com.tencent.calvaza.store.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.chartIndexView(styleRes: Int = 0, init: (ChartIndexView).() -> Unit): ChartIndexView {
    return ankoView(::ChartIndexView, 0, init)
}
