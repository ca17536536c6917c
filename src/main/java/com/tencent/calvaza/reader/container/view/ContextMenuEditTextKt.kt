/*
 * An Anko DSL builder for ContextMenuEditText that adds the view to the enclosing manager after
 * running init.
 */
package com.tencent.calvaza.reader.container.view

import android.view.ViewManager
import androidx.appcompat.view.ContextThemeWrapper
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.contextMenuEditText(styleRes: Int = 0, init: (ContextMenuEditText).() -> Unit): ContextMenuEditText {
    return ankoView({
        // A styleRes of 0 builds the view on the parent context unchanged. Any other value wraps
        // the context in a ContextThemeWrapper, so the style's attributes apply to this view.
        if (styleRes == 0) {
            ContextMenuEditText(it)
        } else {
            ContextMenuEditText(ContextThemeWrapper(it, styleRes))
        }
    }, 0, init)
}
