/*
 * Watcher callbacks for a name change and its success, with backpressureDrop enabled.
 */
package com.tencent.calvaza.accountservice.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface NameChangeWatcher : Watchers.Watcher {
    fun nameChange(name: String?)

    fun nameChangeSuccess()
}
