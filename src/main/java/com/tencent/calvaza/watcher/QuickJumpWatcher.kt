/*
 * Declares a single callback for when the read gap disappears.
 */
package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface QuickJumpWatcher : Watchers.Watcher {
    fun onReadGapDisappear()
}
