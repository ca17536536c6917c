/*
 * Watcher contract with two abstract callbacks, of which only ttsBookVersionUpdate takes a book
 * id.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface BookUnSupportWatcher : Watchers.Watcher {
    fun bookUnSupport()
    fun ttsBookVersionUpdate(bookId: String)
}
