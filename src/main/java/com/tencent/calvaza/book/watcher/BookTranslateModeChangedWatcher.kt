/*
 * Listener called when a book's translate mode changes, configured to drop events under
 * backpressure.
 */
package com.tencent.calvaza.book.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface BookTranslateModeChangedWatcher : Watchers.Watcher {
    fun onTranslateModeChanged(bookId: String, open: Boolean, trial: Boolean, updateCache: Boolean)
}
