/*
 * Reports a chapter price change by book id; overriding is optional.
 */
package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

interface ChapterPriceChangeWatcher : Watchers.Watcher {
    fun onChapterPriceChange(bookId: String) {

    }
}
