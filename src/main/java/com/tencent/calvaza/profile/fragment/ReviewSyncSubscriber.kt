/*
 * Receives the review list stream, handing each emitted list to the data source's setReviewList
 * and reporting completion or an error to the fragment with its mReviewDataSource field.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Subscriber

class ReviewSyncSubscriber(private val dataSource: ReviewDataSource) : Subscriber<List<ReviewWithExtra>>() {
    override fun onCompleted() {
        dataSource.profileFragment.onSynFinished(dataSource.profileFragment.mReviewDataSource)
    }

    override fun onError(e: Throwable) {
        dataSource.profileFragment.onSynFinished(dataSource.profileFragment.mReviewDataSource, e)
    }

    override fun onNext(reviews: List<ReviewWithExtra>) {
        dataSource.setReviewList(reviews)
    }
}
