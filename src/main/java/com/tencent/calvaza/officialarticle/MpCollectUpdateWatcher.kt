/*
 * Watcher callback with book id, review id and delete flag; backpressure drops events.
 */
package com.tencent.calvaza.officialarticle

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface MpCollectUpdateWatcher: Watchers.Watcher {
    fun update(bookId: String, reviewId: String, delete: Boolean)
}
