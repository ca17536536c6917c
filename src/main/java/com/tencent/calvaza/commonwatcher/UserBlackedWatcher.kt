/*
 * Watcher contract with one optional callback carrying two independent Boolean flags.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface UserBlackedWatcher : Watchers.Watcher {
    fun onUserBlacked(isBlackUser : Boolean, isBlackMe: Boolean){}
}
