/*
 * Anko DSL builder that creates a ShelfSubBottomBar in this ViewManager and applies init.
 */
package com.tencent.calvaza.bookshelf.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.shelfSubBottomBar(init: ShelfSubBottomBar.() -> Unit): ShelfSubBottomBar {
    return ankoView({ ShelfSubBottomBar(it) }, 0, init)
}
