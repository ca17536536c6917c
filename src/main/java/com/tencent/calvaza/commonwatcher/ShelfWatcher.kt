/*
 * Watcher contract with three abstract callbacks, of which only myShelfUpdated carries an
 * argument.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface ShelfWatcher : Watchers.Watcher {
    fun myShelfUpdated(updated: Boolean)
    fun updateShelfOfflineStatus()
    fun refluxBookUpdated()
}
