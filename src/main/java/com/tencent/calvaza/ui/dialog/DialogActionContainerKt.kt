/*
 * Anko DSL builder that creates a DialogActionContainer, adds it to this ViewManager with no extra
 * theme (0) and runs init on it.
 */
@file:JvmName("DialogActionContainerKt")

package com.tencent.calvaza.ui.dialog

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.dialogActionContainer(init: DialogActionContainer.() -> Unit): DialogActionContainer {
    return ankoView({ DialogActionContainer(it) }, 0, init)
}
