/*
 * Watcher contract whose one abstract callback delivers two Double balance values together.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface BalanceSyncResultWatcher : Watchers.Watcher {
    fun balanceChanged(balance: Double, giftBalance: Double)
}
