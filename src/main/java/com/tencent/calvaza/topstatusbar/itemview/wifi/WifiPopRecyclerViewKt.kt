/*
 * Buckets a signal strength into four levels and builds WifiPopRecyclerView inside Anko layouts.
 */
@file:JvmName("WifiPopRecyclerViewKt")

package com.tencent.calvaza.topstatusbar.itemview.wifi

import android.net.wifi.WifiManager
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * @function 顶部信号范围
 */
fun Int.toSignalLevel(): Int {
    // Returns 0 to 3, the same range TopStatusWifiItem maps to its icons.
    return WifiManager.calculateSignalLevel(this, 4)
}

inline fun ViewManager.wifiPopRecyclerView(init: WifiPopRecyclerView.() -> Unit) = ankoView({ WifiPopRecyclerView(it) }, theme = 0, init = init)
