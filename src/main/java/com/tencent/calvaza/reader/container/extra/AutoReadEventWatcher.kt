/*
 * Events that AutoRead receives on the main thread once bound: settings dismissal, speed,
 * highlight toggle, close and relayout; the watcher is configured with backpressureDrop.
 */
package com.tencent.calvaza.reader.container.extra

import moai.core.watcher.Watchers

/**
 * 自动阅读相关事件
 */
@Watchers.Config(backpressureDrop = true)
interface AutoReadEventWatcher: Watchers.Watcher {
    fun dismissAutoReadSetting()
    fun speedChange(speed: Int)
    fun highlightOpen(open: Boolean)
    fun closeAutoRead()
    fun relayoutFragment(immediatelyPauseAttr: Int? = null)
}
