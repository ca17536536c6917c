/*
 * Watcher callback for balance syncs, configured for 120-second sampling and dropping under
 * backpressure.
 */
package com.tencent.calvaza.pay.util

import moai.core.watcher.Watchers
import java.util.concurrent.TimeUnit

@Watchers.Config(backpressureDrop = true, sample = 120L, timeunit = TimeUnit.SECONDS)
interface BalanceSyncerWatcher : Watchers.Watcher {
    fun sync(currentBalance: Double, retry: Boolean)
}
