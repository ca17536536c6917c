/*
 * Anko DSL builder that creates a UserInfoView in the parent and runs init on it.
 */
package com.tencent.calvaza.discover.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.userInfoView(init: UserInfoView.() -> Unit): UserInfoView {
    return ankoView({ UserInfoView(it) }, theme = 0) { init() }
}
