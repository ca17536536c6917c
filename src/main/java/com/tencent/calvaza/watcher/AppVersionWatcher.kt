package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface AppVersionWatcher : Watchers.Watcher {
    /**
     * Both callbacks are abstract, so every implementer must define both.
     */
    fun appVersionUpdate()

    fun pushAppUpgrade()
}
