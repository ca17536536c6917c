/*
 * Callbacks for events on a book, keyed by its id; each has an empty default body, so implementers
 * override only the events they need.
 */
package com.tencent.calvaza.book.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface BookChapterGetWatcher : Watchers.Watcher {
    fun onBookGet(bookId: String) {}

    fun onChapterGet(bookId: String, chapterUid: IntArray) {}

    fun onChapterUnlock(bookId: String, chapterUid: Int) {}

    fun onSyncMemberCardInReader(bookId: String) {}
}
