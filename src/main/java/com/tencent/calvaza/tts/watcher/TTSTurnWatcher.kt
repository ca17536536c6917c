/*
 * Declares a watcher interface whose two events each carry a book id and an end chapter uid.
 */
package com.tencent.calvaza.tts.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, once = true, subject = Watchers.Subjects.BEHAVIOR)
interface TTSTurnWatcher: Watchers.Watcher {
    fun lastBookBag(bookId: String, endChapterUid: Int)
    fun ttsTurnToChapter(bookId: String, endChapterUid: Int)
}
