/*
 * Anko builder that adds a RecentBooksView to a ViewManager and runs init on it.
 */
package com.tencent.calvaza.discover.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.recentBooksView(init: RecentBooksView.() -> Unit): RecentBooksView {
    return ankoView({ context ->
        RecentBooksView(context)
    }, theme = 0) { init() }
}
