/*
 * Broadcasts a book's translate mode change to BookTranslateModeChangedWatcher through the
 * Watchers hub.
 */
package com.tencent.calvaza

import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher
import kotlin.jvm.functions.Function3
import moai.core.watcher.Watchers

object BookTranslateModeNotifier : Function3<String, Boolean, Boolean, Unit> {
    override fun invoke(bookId: String, isInTranslateMode: Boolean, success: Boolean) {
        // The first three arguments come straight from the caller, and the fourth is always true
        // here.
        Watchers.of(BookTranslateModeChangedWatcher::class.java)
                .onTranslateModeChanged(bookId, isInTranslateMode, success, true)
    }
}
