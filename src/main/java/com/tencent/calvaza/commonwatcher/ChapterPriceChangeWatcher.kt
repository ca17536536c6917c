/*
 * Watcher contract whose one per-book callback does nothing by default.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface ChapterPriceChangeWatcher : Watchers.Watcher {
    fun onChapterPriceChange(bookId: String){

    }
}
