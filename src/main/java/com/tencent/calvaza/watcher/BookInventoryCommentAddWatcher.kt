/*
 * Reports a network-added book inventory comment along with its old id; the empty default body
 * makes overriding optional.
 */
package com.tencent.calvaza.watcher

import com.tencent.calvaza.model.domain.BookInventoryComment
import moai.core.watcher.Watchers

@Watchers.Config(subject = Watchers.Subjects.BEHAVIOR, backpressureDrop = true)
interface BookInventoryCommentAddWatcher : Watchers.Watcher {
    fun networkCommentAdd(oldCommentId: String, comment: BookInventoryComment) {
    }
}
