/*
 * Declares a watcher callback for member card changes, configured with backpressureDrop enabled.
 */
package com.tencent.calvaza.membercardservice.model.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface MemberCardWatcher : Watchers.Watcher {
    fun memberCardChange()
}
