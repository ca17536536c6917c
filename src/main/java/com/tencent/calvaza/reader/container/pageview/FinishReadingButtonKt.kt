/*
 * Anko DSL builder that creates a FinishReadingButton, adds it to this ViewManager, then runs init
 * on it.
 */
@file:JvmName("FinishReadingButtonKt")

package com.tencent.calvaza.reader.container.pageview

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.finishReadingButton(init: FinishReadingButton.() -> Unit): FinishReadingButton {
    return ankoView({ FinishReadingButton(it) }, 0, init)
}
