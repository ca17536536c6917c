/*
 * Anko DSL builders for several custom views, usable inside any ViewManager. Each one hands
 * ankoView a factory lambda, theme 0 and the caller's init block, and ankoView builds the view,
 * runs init on it and adds it to the parent. Two bookCoverView overloads exist, and they return
 * different classes: without a style you get the bookcover-package view, and with one you get the
 * older class.
 */
package com.tencent.calvaza.ui

import android.view.ViewManager

import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.flexbox.FlexboxLayout
import com.tencent.calvaza.home.view.reviewitem.render.ExpandItemRender
import com.tencent.calvaza.reader.container.themeview.ThemeTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.WRRatingBar

import org.jetbrains.anko.custom.ankoView

/**
 * Builds the bookcover-package BookCoverView from the context alone, unlike the overload below
 * that takes a style.
 */
inline fun ViewManager.bookCoverView(init: BookCoverView.() -> Unit): BookCoverView {
    return ankoView({ ctx -> BookCoverView(ctx) }, 0, init)
}

/**
 * The older cover view (com.tencent.calvaza.ui.BookCoverView), built through its (context, int)
 * constructor with the given style value.
 */
inline fun ViewManager.bookCoverView(style: Int, init: com.tencent.calvaza.ui.BookCoverView.() -> Unit): com.tencent.calvaza.ui.BookCoverView {
    return ankoView({ ctx -> com.tencent.calvaza.ui.BookCoverView(ctx, style) }, 0, init)
}

/**
 * A nonzero styleRes builds the view on a ContextThemeWrapper, so that style overlays the parent
 * context's theme, while 0 keeps the context unchanged.
 */
inline fun ViewManager.themeTextView(styleRes: Int = 0, init: ThemeTextView.() -> Unit) =
        ankoView({ if (styleRes == 0) ThemeTextView(it) else ThemeTextView(ContextThemeWrapper(it, styleRes)) },
                theme = 0, init = init)

inline fun ViewManager.flexboxLayout(init: FlexboxLayout.() -> Unit) = ankoView({ ctx -> FlexboxLayout(ctx) }, 0, init)

/**
 * Same rule as themeTextView: styleRes 0 uses the context as is, and any other value wraps it in a
 * ContextThemeWrapper.
 */
inline fun ViewManager.wrRatingBar(styleRes: Int = 0, init: WRRatingBar.() -> Unit) =
        ankoView({ if (styleRes == 0) WRRatingBar(it) else WRRatingBar(ContextThemeWrapper(it, styleRes)) },
                0, init)

inline fun ViewManager.expandView(init: ExpandItemRender.ExpandView.() -> Unit) =
        ankoView({ ctx -> ExpandItemRender.ExpandView(ctx) }, 0, init)
