/*
 * Anko builder: creates an UpdateBook with theme 0, applies init, adds it to the parent.
 */
package com.tencent.calvaza.discover.shelfupdate.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.updateBook(init: UpdateBook.() -> Unit): UpdateBook {
    return ankoView({ context -> UpdateBook(context) }, theme = 0, init = init)
}
