/*
 * Reports a network-added review comment with its old id; the default body does nothing.
 */
package com.tencent.calvaza.watcher

import com.tencent.calvaza.model.domain.Comment
import moai.core.watcher.Watchers

@Watchers.Config(subject = Watchers.Subjects.BEHAVIOR, backpressureDrop = true)
interface ReviewCommentAddWatcher : Watchers.Watcher {
    fun networkCommentAdd(oldCommentId: String, comment: Comment) {
    }
}
