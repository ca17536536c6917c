/*
 * Anko DSL builder that adds a WRMaskView to a ViewManager without theme override.
 */
@file:JvmName("WRMaskViewKt")

package com.tencent.calvaza.maskview

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.wrMaskView(init: WRMaskView.() -> Unit) = ankoView({ WRMaskView(it) }, 0) { init() }
