/*
 * Reports updated book ids and review ids, with isDelete marking deletion; the default is a no-op.
 */
package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface ReviewWatcher : Watchers.Watcher {
    fun updateReview(updateBookIds: Set<String>, reviewIds: List<String>, isDelete: Boolean) {
    }
}
