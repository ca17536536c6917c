/*
 * On a send error, gets the ReviewAddWatcher through Watchers.of and reports that the network add
 * of this review failed, passing an empty second argument.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.watcher.ReviewAddWatcher

import moai.core.watcher.Watchers

import rx.functions.Action1

internal class SendOuterBookReviewFailure(private val review: ReviewWithExtra) : Action1<Throwable> {
    override fun call(t: Throwable?) {
        val watcher = Watchers.of(ReviewAddWatcher::class.java)
        watcher.networkReviewAddFailed(review.reviewId, "")
    }
}
