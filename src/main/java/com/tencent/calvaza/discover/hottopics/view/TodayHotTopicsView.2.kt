package com.tencent.calvaza.discover.hottopics.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * Theme 0 keeps the parent's theme; init runs before attaching.
 */
inline fun ViewManager.todayHotTopicsView(init: TodayHotTopicsView.() -> Unit): TodayHotTopicsView {
    return ankoView({ TodayHotTopicsView(it) }, 0, init)
}
