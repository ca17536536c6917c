/*
 * Watcher interface with two kick-out callbacks, empty by default, so implementers override only
 * those they need.
 */
package com.tencent.calvaza.login

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface KickOutWatcher: Watchers.Watcher {
    fun showKickOutDialog(kickOutBy: Int) {}
    fun kickOut() {}
}
