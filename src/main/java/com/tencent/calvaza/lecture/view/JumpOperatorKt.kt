/*
 * Builder for JumpOperator: theme 0 uses the context as is, any other theme wraps it in a
 * ContextThemeWrapper. The init block runs before a.a(this, operator).
 */
@file:JvmName("JumpOperatorKt")

package com.tencent.calvaza.lecture.view

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.ViewManager
import org.jetbrains.anko.j.a

inline fun ViewManager.jumpOperator(theme: Int = 0, init: JumpOperator.() -> Unit): JumpOperator {
    val context: Context = a.a(a.a(this), 0)
    val operator = if (theme == 0) {
        JumpOperator(context, null)
    } else {
        JumpOperator(ContextThemeWrapper(context, theme), null)
    }
    operator.init()
    a.a(this, operator)
    return operator
}
