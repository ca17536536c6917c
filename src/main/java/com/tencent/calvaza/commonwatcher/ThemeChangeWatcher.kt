/*
 * Watcher contract whose single callback takes an Int res and is empty by default.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface ThemeChangeWatcher : Watchers.Watcher {

    fun changeReaderTheme(res: Int) {}
}
