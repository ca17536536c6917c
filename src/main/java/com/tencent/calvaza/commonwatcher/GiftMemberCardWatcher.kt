/*
 * Watcher contract with one callback; showText is nullable, so implementers must handle null.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface GiftMemberCardWatcher: Watchers.Watcher {
    fun toggleMemberCardItem(show: Boolean, showText: CharSequence?)
}
