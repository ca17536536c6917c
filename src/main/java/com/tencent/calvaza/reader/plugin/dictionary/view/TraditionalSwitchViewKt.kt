/*
 * Registers TraditionalSwitchView as an Anko DSL builder that runs init on the new view inside its
 * parent.
 */
package com.tencent.calvaza.reader.plugin.dictionary.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

public inline fun ViewManager.traditionalSwitchView(init: TraditionalSwitchView.() -> Unit): TraditionalSwitchView {
    return ankoView({ TraditionalSwitchView(it) }, 0, init)
}
