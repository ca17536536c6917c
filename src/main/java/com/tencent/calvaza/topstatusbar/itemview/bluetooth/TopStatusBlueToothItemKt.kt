@file:JvmName("TopStatusBlueToothItemKt")

package com.tencent.calvaza.topstatusbar.itemview.bluetooth

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * @function 顶部状态蓝牙
 */
inline fun ViewManager.topStatusBlueToothItem(init: TopStatusBlueToothItem.() -> Unit) = ankoView({ TopStatusBlueToothItem(it) }, theme = 0, init = init)
