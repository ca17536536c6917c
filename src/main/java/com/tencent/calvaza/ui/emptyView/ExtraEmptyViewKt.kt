/*
 * Anko DSL builder that creates an ExtraEmptyView with no attributes and applies the init block to
 * it.
 */
package com.tencent.calvaza.ui.emptyView

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.extraEmptyView(init: ExtraEmptyView.() -> kotlin.Unit): ExtraEmptyView {
  return ankoView({ ExtraEmptyView(it, null, 0) }, 0, init)
}
