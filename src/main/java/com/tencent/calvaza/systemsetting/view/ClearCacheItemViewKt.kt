/*
 * Anko-style builder that creates a ClearCacheItemView in any ViewManager, applies init, and adds
 * it.
 */
@file:JvmName("ClearCacheItemViewKt")

package com.tencent.calvaza.systemsetting.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.clearCacheItemView(init: ClearCacheItemView.() -> Unit): ClearCacheItemView =
    ankoView({ ClearCacheItemView(it) }, theme = 0, init = init)
