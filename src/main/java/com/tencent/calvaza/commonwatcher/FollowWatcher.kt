/*
 * Watcher contract with one abstract, argument-free callback that implementers must define.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface FollowWatcher : Watchers.Watcher {
    fun onFollowChanged()
}
