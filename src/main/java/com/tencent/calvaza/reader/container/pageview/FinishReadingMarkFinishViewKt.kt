/*
 * Anko DSL builder that creates a FinishReadingMarkFinishView, adds it to this ViewManager, then
 * applies the given init block.
 */
@file:JvmName("FinishReadingMarkFinishViewKt")

package com.tencent.calvaza.reader.container.pageview

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.finishReadingPageMarkView(init: FinishReadingMarkFinishView.() -> Unit): FinishReadingMarkFinishView {
    return ankoView({ FinishReadingMarkFinishView(it) }, 0, init)
}
