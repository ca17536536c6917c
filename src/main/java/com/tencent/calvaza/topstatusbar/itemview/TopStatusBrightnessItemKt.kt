/*
 * Anko DSL builder: creates a TopStatusBrightnessItem with the receiver's wrapped context, runs
 * init, then adds it to the receiver.
 */
package com.tencent.calvaza.topstatusbar.itemview

import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.topStatusBrightnessItem(init: TopStatusBrightnessItem.() -> Unit) = TopStatusBrightnessItem(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
    init()
    AnkoInternals.addView(this@topStatusBrightnessItem, this)
}
