/*
 * Creates an ExpanableViewGroup, runs the caller's init block on it before attaching it to this
 * ViewManager, and returns it.
 */
package com.tencent.calvaza.lecture

import android.content.Context
import android.view.ViewManager
import org.jetbrains.anko.j.a

inline fun ViewManager.expanableViewGroup(init: ExpanableViewGroup.() -> Unit): ExpanableViewGroup {
    val context: Context = a.a(a.a(this), 0)
    val group = ExpanableViewGroup(context)
    group.init()
    a.a(this, group)
    return group
}
