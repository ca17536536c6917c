/*
 * Watcher contract with one abstract callback that takes no arguments.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface ReadTimeExchangeWatcher : Watchers.Watcher {
    fun onReadTimeExchangePushNew()
}
