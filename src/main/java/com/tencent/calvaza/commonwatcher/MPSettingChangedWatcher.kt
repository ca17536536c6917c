/*
 * Watcher contract with a single abstract callback that takes no parameters.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface MPSettingChangedWatcher : Watchers.Watcher {
    fun onMPSettingChanged()
}
