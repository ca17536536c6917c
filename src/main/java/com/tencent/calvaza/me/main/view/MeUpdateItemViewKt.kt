/*
 * Adds a MeUpdateItemView to an Anko view tree, then runs init on it.
 */
package com.tencent.calvaza.me.main.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.meUpdateItemView(init: MeUpdateItemView.() -> Unit): MeUpdateItemView  = ankoView({
    MeUpdateItemView(it)
}, 0, init)
