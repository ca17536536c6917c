package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface AppVersionWatcher : Watchers.Watcher {
    /**
     * Both callbacks are abstract, so every implementer must define both.
     */
    fun appVersionUpdate()

    fun pushAppUpgrade()

    /**
     * The user tapped the upgrade notice; watchers that show nothing for it keep this no-op.
     */
    fun afterUpgradeClick() {}
}
