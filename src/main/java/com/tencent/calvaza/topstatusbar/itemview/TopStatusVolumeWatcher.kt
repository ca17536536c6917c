/*
 * Broadcast interface that lets volume-change notifications reach every registered implementer,
 * with backpressureDrop enabled.
 */
package com.tencent.calvaza.topstatusbar.itemview

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface TopStatusVolumeWatcher: Watchers.Watcher {
    fun updateVolume()
}
