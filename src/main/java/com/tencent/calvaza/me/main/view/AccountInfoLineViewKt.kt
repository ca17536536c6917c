/*
 * Anko builder that creates an AccountInfoLineView, runs init on it and adds it to this
 * ViewManager.
 */
package com.tencent.calvaza.me.main.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.accountInfoLineView(init: AccountInfoLineView.() -> Unit): AccountInfoLineView {
    return ankoView({ AccountInfoLineView(it) }, 0, init)
}
