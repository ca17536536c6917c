/*
 * Anko DSL builder that creates a SettingOneLineItemView, runs init and adds it.
 */
package com.tencent.calvaza.ui.systemsettingitem

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.settingOneLineItemView(init: SettingOneLineItemView.() -> Unit) = ankoView({ SettingOneLineItemView(it)},0,init)
