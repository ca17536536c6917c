/*
 * Watcher contract with two abstract, argument-free callbacks concerning a read gap.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface QuickJumpWatcher : Watchers.Watcher {
    fun onReadGapRecord()
    fun onReadGapDisappear()
}
