/*
 * Watcher contract whose single callback has an empty default body, with Config also setting
 * sample.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, sample = 100)
interface BookVersionUpdateWatcher : Watchers.Watcher {
    fun bookFormatChange(bookId: String){}
}
