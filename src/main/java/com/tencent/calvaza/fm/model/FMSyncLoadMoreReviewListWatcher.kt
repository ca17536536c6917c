/*
 * Watcher callbacks for loading more reviews; both default to no-ops, and events are dropped under
 * backpressure.
 */
package com.tencent.calvaza.fm.model

import com.tencent.calvaza.review.model.ReviewWithExtra
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface FMSyncLoadMoreReviewListWatcher : Watchers.Watcher{
    fun onLoadReviewListSuccess(reviewItems: List<ReviewWithExtra>?){

    }

    fun onLoadReviewListError(throwable: Throwable){

    }
}
