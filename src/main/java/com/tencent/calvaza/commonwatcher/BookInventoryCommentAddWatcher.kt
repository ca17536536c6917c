/*
 * Watcher contract on a BEHAVIOR subject, with one optional callback that pairs an old comment id
 * with the resulting BookInventoryComment.
 */
package com.tencent.calvaza.commonwatcher

import com.tencent.calvaza.model.domain.BookInventoryComment
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, subject = Watchers.Subjects.BEHAVIOR)
interface BookInventoryCommentAddWatcher : Watchers.Watcher {
      fun networkCommentAdd(oldCommentId: String, comment: BookInventoryComment){}
}
