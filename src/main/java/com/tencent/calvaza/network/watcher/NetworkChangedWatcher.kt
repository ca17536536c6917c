/*
 * Declares a connectivity-change callback whose events are dropped under backpressure.
 */
package com.tencent.calvaza.network.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface NetworkChangedWatcher: Watchers.Watcher {
    fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean)
}
