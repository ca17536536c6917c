/*
 * Watcher contract delivering a font name and an integer size in one callback.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface FontChangeWatcher : Watchers.Watcher {
    fun onFontNameAndSizeChange(fontName: String, fontSize: Int)
}
