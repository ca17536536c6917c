package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

/**
 * Told when a setting that changes what screens show was switched (the settings page switches a
 * feature and every open screen redraws itself).
 */
interface ConfigChangeWatcher : Watchers.Watcher {
    fun onConfigChange()
}
