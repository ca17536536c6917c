/*
 * Anko DSL builders that add a PaddingView or a RecommendBook to any ViewManager and run the
 * caller's init block on the new view.
 */
@file:JvmName("RecommendBookKt")

package com.tencent.calvaza.reader.container.pageview.recommendpage

import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.paddingZone(init: View.() -> Unit): PaddingView = ankoView({ PaddingView(it) }, theme = 0) { init() }

/**
 * Being inline, the init lambda is inlined at the call site instead of allocated.
 */
inline fun ViewManager.recommendBook(init: RecommendBook.() -> Unit): RecommendBook {
    return ankoView(
            factory = { RecommendBook(it) },
            theme = 0,
            init = init
    )
}
