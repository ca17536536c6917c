/*
 * Anko builder that creates a `PopupRecyclerView`, applies `init`, and adds it here.
 */
package com.tencent.calvaza.reader.container.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.popupRecyclerView(init: PopupRecyclerView.() -> Unit): PopupRecyclerView {
    return ankoView ({ ctx -> PopupRecyclerView(ctx) }, 0, init)
}
