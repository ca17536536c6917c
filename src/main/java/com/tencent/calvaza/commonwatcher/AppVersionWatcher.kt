/*
 * Watcher contract with two abstract no-argument callbacks, so implementers must define both.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface AppVersionWatcher: Watchers.Watcher {
    fun appVersionUpdate()
    fun pushAppUpgrade()
}
