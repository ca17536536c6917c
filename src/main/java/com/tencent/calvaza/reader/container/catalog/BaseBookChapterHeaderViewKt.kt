/*
 * Anko builder that creates a BaseBookChapterHeaderView with theme 0, runs init on it and adds it
 * to this ViewManager.
 */
package com.tencent.calvaza.reader.container.catalog

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.baseBookChapterHeaderView(init: BaseBookChapterHeaderView.() -> Unit): BaseBookChapterHeaderView {
    return ankoView({ BaseBookChapterHeaderView(it) }, theme = 0, init = init)
}
