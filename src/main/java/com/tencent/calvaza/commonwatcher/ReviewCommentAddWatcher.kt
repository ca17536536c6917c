/*
 * Watcher contract on a BEHAVIOR subject, with one optional callback that pairs an old comment id
 * with a Comment.
 */
package com.tencent.calvaza.commonwatcher

import com.tencent.calvaza.model.domain.Comment
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, subject = Watchers.Subjects.BEHAVIOR)
interface ReviewCommentAddWatcher : Watchers.Watcher {
      fun networkCommentAdd(oldCommentId: String, comment: Comment){}
}
