/*
 * Declares the shelf change callbacks broadcast through Watchers, configured to drop under
 * backpressure.
 */
package com.tencent.calvaza.bookshelf.model

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface ShelfWatcher : Watchers.Watcher {
    fun myShelfUpdated(forceSync: Boolean)

    fun updateShelfOfflineStatus()

    fun refluxBookUpdated()
}
