@file:JvmName("TopStatusWifiItemKt")

package com.tencent.calvaza.topstatusbar.itemview.wifi

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * @function 顶部状态wifi
 */
inline fun ViewManager.topStatusWifiItem(init: TopStatusWifiItem.() -> Unit) = ankoView({ TopStatusWifiItem(it) }, theme = 0, init = init)
