/*
 * Watcher contract that reports a click on one top-status item, identified by its
 * TopStatusItemType.
 */
package com.tencent.calvaza.topstatusbar.watch

import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface TopStatusActionWatcher: Watchers.Watcher {
    fun clickItem(type: TopStatusItemType)
}
