/*
 * Anko builder function that adds a UserInfoView to a layout, then runs init.
 */
package com.tencent.calvaza.me.main.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.userInfoView(init: UserInfoView.() -> Unit): UserInfoView  = ankoView({
    UserInfoView(it)
}, 0, init)
