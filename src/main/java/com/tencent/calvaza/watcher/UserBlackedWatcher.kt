/*
 * Reports two blacked flags, to and from; the default body just returns Unit.
 */
package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

interface UserBlackedWatcher : Watchers.Watcher {
    fun onUserBlacked(to: Boolean, from: Boolean) = Unit
}
