/*
 * Watcher callbacks for a book's bookmark count and bookmark updates.
 */
package com.tencent.calvaza.reader.container.catalog

import moai.core.watcher.Watchers

interface NoteWatcher : Watchers.Watcher {

    fun bookMarkCount(bookId : String, size : Int) {}

    fun bookMarkUpdate(bookId: String, size: Int, type: String)
}
