/*
 * Anko DSL builder that creates a WRPlusButton, runs init and adds it.
 */
package com.tencent.calvaza.ui.seekbar

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.wrPlusButton(init: WRPlusButton.() -> Unit): WRPlusButton {
  return ankoView({ WRPlusButton(it) }, 0, init)
}
