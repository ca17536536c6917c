/*
 * Adds a MonthSelectView to the receiving ViewManager inside Anko builders and runs the init block
 * on it.
 */
@file:JvmName("MonthSelectViewKt")

package com.tencent.calvaza.systemsetting.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.monthSelectView(init: MonthSelectView.() -> Unit): MonthSelectView {
    return ankoView({ MonthSelectView(it) }, theme = 0, init = init)
}
