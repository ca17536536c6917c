/*
 * Registers StoreSearchView as an Anko DSL builder, so layouts can nest it and configure it with
 * an init block.
 */
package com.tencent.calvaza.reader.plugin.dictionary.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

public inline fun ViewManager.storeSearchView(init: StoreSearchView.() -> Unit): StoreSearchView {
    return ankoView({ StoreSearchView(it) }, 0, init)
}
