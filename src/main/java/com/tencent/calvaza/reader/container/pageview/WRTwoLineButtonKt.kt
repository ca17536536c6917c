/*
 * Anko DSL builder that creates a WRTwoLineButton, adds it to the enclosing ViewManager and
 * applies init.
 */
@file:JvmName("WRTwoLineButtonKt")

package com.tencent.calvaza.reader.container.pageview

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.wrTwoLineButton (init: WRTwoLineButton.() -> Unit): WRTwoLineButton {
    return ankoView({ WRTwoLineButton(it) }, theme = 0, init = init)
}
