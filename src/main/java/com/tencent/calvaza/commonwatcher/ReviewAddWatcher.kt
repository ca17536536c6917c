/*
 * Watcher contract on a BEHAVIOR subject for review additions, where all three callbacks default
 * to empty bodies.
 */
package com.tencent.calvaza.commonwatcher

import com.tencent.calvaza.model.domain.Review
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, subject = Watchers.Subjects.BEHAVIOR)
interface ReviewAddWatcher : Watchers.Watcher {
      fun localReviewAdd(review: Review, requestId: String?){}
      /**
       * Both network callbacks take an oldReviewId, and every callback here accepts a nullable
       * requestId.
       */
      fun networkReviewAdd(oldReviewId: String, review: Review, requestId: String?){}
      fun networkReviewAddFailed(oldReviewId: String, requestId: String?){}
}
