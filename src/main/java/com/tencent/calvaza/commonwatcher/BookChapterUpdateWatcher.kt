/*
 * Watcher contract for chapter updates; unlike most watchers here, its Config also sets sample.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, sample = 2000)
interface BookChapterUpdateWatcher : Watchers.Watcher {
    fun onChapterUpdate(bookId: String, chapterUids: List<Int>, forceReload: Boolean)
}
