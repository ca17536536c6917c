/*
 * Anko DSL builder: creates a TopStatusHomeItem, runs init before adding it to the receiver
 * ViewManager.
 */
package com.tencent.calvaza.topstatusbar.itemview

import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.topStatusHomeItem(init: TopStatusHomeItem.() -> Unit) = TopStatusHomeItem(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
    init()
    AnkoInternals.addView(this@topStatusHomeItem, this)
}
