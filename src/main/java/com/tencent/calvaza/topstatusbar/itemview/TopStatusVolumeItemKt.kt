/*
 * Anko DSL builder that creates a TopStatusVolumeItem with theme 0 and applies the init block.
 */
package com.tencent.calvaza.topstatusbar.itemview

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.topStatusVolumeItem(init: TopStatusVolumeItem.() -> Unit): TopStatusVolumeItem {
    return ankoView({ TopStatusVolumeItem(it) }, theme = 0, init = init)
}
