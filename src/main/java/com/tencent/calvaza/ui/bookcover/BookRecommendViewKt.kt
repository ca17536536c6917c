/*
 * Anko DSL builder that adds a BookRecommendView with useShelfMargin false, then applies init.
 */
package com.tencent.calvaza.ui.bookcover

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.bookRecommendView(init: BookRecommendView.() -> Unit): BookRecommendView = ankoView({
        BookRecommendView(it)
}, 0, init)
