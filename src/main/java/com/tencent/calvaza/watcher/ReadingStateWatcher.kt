/*
 * Extends ReaderLifecycle with callbacks for reading a chapter (nullable id), adding a book to the
 * shelf and paying.
 */
package com.tencent.calvaza.watcher

import com.tencent.calvaza.commonwatcher.ReaderLifecycle
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface ReadingStateWatcher : ReaderLifecycle {
    fun onReadChapter(chapterId: String?)

    fun onAddShelf(bookId: String)

    fun onPay(bookId: String)
}
