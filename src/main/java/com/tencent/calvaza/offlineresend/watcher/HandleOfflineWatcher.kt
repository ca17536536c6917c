/*
 * Declares a watcher callback, with backpressure dropping, that receives a request's arguments and
 * its error count.
 */
package com.tencent.calvaza.offlineresend.watcher

import com.tencent.calvaza.offlineresend.domain.BaseRequestArgs
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface HandleOfflineWatcher : Watchers.Watcher {

    fun handleOffline(any: BaseRequestArgs, errorCount: Int)
}
