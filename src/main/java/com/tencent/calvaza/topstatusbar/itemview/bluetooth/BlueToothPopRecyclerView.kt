/*
 * Anko DSL builder that creates a BlueToothPopRecyclerView inside the current ViewManager and
 * applies the init block to it.
 */
package com.tencent.calvaza.topstatusbar.itemview.bluetooth

import android.view.ViewManager

import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.blueToothPopRecyclerView(init: (@AnkoViewDslMarker BlueToothPopRecyclerView).() -> Unit): BlueToothPopRecyclerView = ankoView({
    BlueToothPopRecyclerView(
        it
    )
}, theme = 0) {
    init()
}
