/*
 * Declares one callback signalling that follow state changed, without any details.
 */
package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface FollowWatcher : Watchers.Watcher {
    fun onFollowChanged()
}
