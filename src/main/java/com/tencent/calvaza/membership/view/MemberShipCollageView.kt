/*
 * Extension on ViewManager that creates a MemberShipCollageTimeCountView, runs the caller's init
 * block on it, passes it to a_2.a with this manager, and returns it.
 */
package com.tencent.calvaza.membership.view

import android.view.ViewManager
import org.jetbrains.anko.a.a_2

inline fun ViewManager.memberShipCollageTimeCountView(theme: Int = 0,
        init: MemberShipCollageTimeCountView.() -> Unit): MemberShipCollageTimeCountView {
    val view = MemberShipCollageTimeCountView(a_2.H(a_2.a(this), 0))
    view.init()
    a_2.a(this, view)
    return view
}
