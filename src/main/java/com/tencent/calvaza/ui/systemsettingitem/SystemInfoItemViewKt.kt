package com.tencent.calvaza.ui.systemsettingitem

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * 设置页面，无右侧图标的OneLineItem
 * */
inline fun ViewManager.systemInfoItemView(init: SystemInfoItemView.() -> Unit) = ankoView({ SystemInfoItemView(it)},0,init)
