/*
 * Covers a review added locally, added over the network with its old id, or failing over the
 * network; all three callbacks default to no-ops.
 */
package com.tencent.calvaza.watcher

import com.tencent.calvaza.model.domain.Review
import moai.core.watcher.Watchers

@Watchers.Config(subject = Watchers.Subjects.BEHAVIOR, backpressureDrop = true)
interface ReviewAddWatcher : Watchers.Watcher {
    fun localReviewAdd(review: Review, extra: String?) {
    }

    fun networkReviewAdd(oldReviewId: String, review: Review, extra: String?) {
    }

    fun networkReviewAddFailed(oldReviewId: String, extra: String?) {
    }
}
