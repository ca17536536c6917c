/*
 * Adds a RightButtonItemView to the receiving ViewManager inside Anko builders and runs the init
 * block on it.
 */
@file:JvmName("RightButtonItemViewKt")

package com.tencent.calvaza.systemsetting.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.rightButtonItemView(init: RightButtonItemView.() -> Unit): RightButtonItemView {
    return ankoView({ RightButtonItemView(it) }, theme = 0, init = init)
}
