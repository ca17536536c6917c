/*
 * Callbacks for book format and version changes; only bookVersionUpdate lacks a default body and
 * must be implemented.
 */
package com.tencent.calvaza.book.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, sample = 100)
interface BookVersionUpdateWatcher : Watchers.Watcher {
    fun bookFormatChange(bookId: String) {}

    fun bookVersionUpdate(bookId: String, fakeBookId: String)
}
