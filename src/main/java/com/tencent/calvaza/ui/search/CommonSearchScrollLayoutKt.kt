/*
 * Anko builder that adds a CommonSearchScrollLayout to this ViewManager and configures it with
 * init.
 */
@file:JvmName("CommonSearchScrollLayoutKt")

package com.tencent.calvaza.ui.search

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.searchScrollLayout(init: CommonSearchScrollLayout.() -> Unit): CommonSearchScrollLayout {
    return ankoView(({ CommonSearchScrollLayout(it) }), 0, init)
}
