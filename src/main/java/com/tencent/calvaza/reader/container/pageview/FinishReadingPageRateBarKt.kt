/*
 * Anko DSL builder that creates a FinishReadingPageRateBar from the parent's context, runs init on
 * it and adds it to this ViewManager.
 */
package com.tencent.calvaza.reader.container.pageview

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.finishReadingPageRateBar(init: FinishReadingPageRateBar.() -> Unit): FinishReadingPageRateBar {
    return ankoView({ ctx -> FinishReadingPageRateBar(ctx) }, theme = 0, init = init)
}
