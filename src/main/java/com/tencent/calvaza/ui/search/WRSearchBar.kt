package com.tencent.calvaza.ui.search

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * Creates a WRSearchBar, runs init on it and adds it here.
 */
inline fun ViewManager.wrSearchBar(styleRes: Int = 0, init: WRSearchBar.() -> Unit): WRSearchBar =
    ankoView({ WRSearchBar(it) }, 0, init)
