/*
 * An Anko DSL builder that creates an AccountInfoView inside any ViewManager and runs init.
 */
@file:JvmName("AccountInfoViewKt")

package com.tencent.calvaza.me.main.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.accountInfoView(init: (AccountInfoView.() -> Unit)): AccountInfoView =
    ankoView({ ctx -> AccountInfoView(ctx) }, 0, init)
