/*
 * Declares a watcher callback that reports an added book inventory id, with an optional request
 * id.
 */
package com.tencent.calvaza.bookinventoryservice.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, sample = 200L, subject = Watchers.Subjects.BEHAVIOR)
interface BookInventoryWatcher : Watchers.Watcher {
    fun onAdded(bookInventoryId: String, requestId: String?)
}
