/*
 * Declares a single watcher callback, refreshTime, with backpressureDrop enabled.
 */
package com.tencent.calvaza.topstatusbar.watch

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface TimeRefreshWatcher: Watchers.Watcher {
    fun refreshTime()
}
