/*
 * Watcher contract for notification updates; both methods default to empty bodies, so implementers
 * override only what they need.
 */
package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface NotificationWatcher : Watchers.Watcher {
    fun updateNotification(types: List<String>?) {

    }

    /**
     * 更新书评通知
     * @param reviewIds 需要更新的书评id
     */
    fun updateReviewNotification(reviewIds: List<String>) {

    }
}
