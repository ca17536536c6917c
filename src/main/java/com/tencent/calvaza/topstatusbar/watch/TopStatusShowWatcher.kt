/*
 * Watcher contract for top-status visibility: the whole bar (with gone defaulting to false),
 * listed item types, all items at once, the charging display and the divider.
 */
package com.tencent.calvaza.topstatusbar.watch

import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface TopStatusShowWatcher: Watchers.Watcher {
    fun showTopStatus(show: Boolean, gone: Boolean = false)
    fun setItemShow(list: List<TopStatusItemType>, toShow: Boolean)
    fun hideAllItem()
    fun showAllItem()
    fun showCharging();
    fun showTopStatusDivider(show: Boolean)
    fun updateDivider()
}
