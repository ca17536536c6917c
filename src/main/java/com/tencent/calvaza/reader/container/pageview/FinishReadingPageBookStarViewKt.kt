/*
 * An Anko DSL builder that creates a FinishReadingPageBookStarView with theme 0, runs init on it,
 * and adds it to the receiving ViewManager.
 */
package com.tencent.calvaza.reader.container.pageview

import android.view.ViewManager

import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.finishReadingPageBookStarView(init: (@AnkoViewDslMarker FinishReadingPageBookStarView).() -> Unit): FinishReadingPageBookStarView {
    return ankoView({ FinishReadingPageBookStarView(it) }, 0, init)
}
