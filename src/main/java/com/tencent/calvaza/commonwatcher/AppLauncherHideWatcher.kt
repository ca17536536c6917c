/*
 * Watcher contract with a single callback, launcherHide, which takes no arguments and has no
 * default body.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface AppLauncherHideWatcher : Watchers.Watcher{
    fun launcherHide()
}
