/*
 * Callback that AlarmBroadcast invokes each time its wakeup alarm arrives.
 */
package com.tencent.calvaza.alarm

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface WakeLockWatcher : Watchers.Watcher {
    fun onDeviceWakeup()
}
