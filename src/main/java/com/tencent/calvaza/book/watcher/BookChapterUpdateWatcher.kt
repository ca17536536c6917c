/*
 * Callbacks for a book's chapter paragraph and chapter update events; neither has a default body,
 * so every implementer must define both.
 */
package com.tencent.calvaza.book.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, sample = 2000)
interface BookChapterUpdateWatcher : Watchers.Watcher {
    fun onChapterPara(bookId: String, chapterUid: Int)

    fun onChapterUpdate(bookId: String, updateChaptersIds: List<Int>)
}
