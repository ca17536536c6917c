/*
 * Creates a MeItemView inside the enclosing Anko view manager and runs the init block on it.
 */
package com.tencent.calvaza.me.main.view

import android.content.Context
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.meItemView(init: MeItemView.() -> Unit): MeItemView {
    return ankoView({ ctx: Context -> MeItemView(ctx) }, theme = 0, init = init)
}
