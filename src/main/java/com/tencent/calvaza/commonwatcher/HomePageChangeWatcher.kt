/*
 * Watcher contract whose one callback receives the target page as an Int.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface HomePageChangeWatcher : Watchers.Watcher {
    fun changePage(toPage: Int)
}
