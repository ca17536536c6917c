/*
 * Watcher reporting a book's offline status and type as ints.
 */
package com.tencent.calvaza.offline.model

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface OfflineWatcher : Watchers.Watcher {
    fun bookOfflineStatusChange(bookId: String, status: Int, type: Int)
}
