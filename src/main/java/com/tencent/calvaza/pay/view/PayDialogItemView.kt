/*
 * Anko DSL builders that create a pay dialog action button or price item view inside any
 * ViewManager and run the given init block on it.
 */
package com.tencent.calvaza.pay.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.payDialogActionButton(init: PayDialogActionButton.() -> Unit): PayDialogActionButton {
    return ankoView({ context -> PayDialogActionButton(context) }, theme = 0) { init() }
}

inline fun ViewManager.payDialogPriceItemView(init: PayDialogPriceItemView.() -> Unit): PayDialogPriceItemView {
    return ankoView({ context -> PayDialogPriceItemView(context) }, theme = 0) { init() }
}
