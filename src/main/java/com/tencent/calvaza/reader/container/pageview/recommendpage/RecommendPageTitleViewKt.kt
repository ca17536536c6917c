/*
 * An Anko DSL builder adds a RecommendPageTitleView to the receiving ViewManager with theme 0,
 * then runs the caller's init block on it.
 */
@file:JvmName("RecommendPageTitleViewKt")

package com.tencent.calvaza.reader.container.pageview.recommendpage

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.recommendPageTitleView(init: RecommendPageTitleView.() -> Unit): RecommendPageTitleView {
    return ankoView({ RecommendPageTitleView(it) }, 0, init)
}
