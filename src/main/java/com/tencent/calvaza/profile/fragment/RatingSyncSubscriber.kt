/*
 * Ends the review sync chain started in RatingDataSource.sync, copying each emitted list into the
 * data source and reporting completion or an error to the fragment with its mRatingDataSource
 * field.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Subscriber

class RatingSyncSubscriber(private val dataSource: RatingDataSource) : Subscriber<List<ReviewWithExtra>>() {
    override fun onCompleted() {
        dataSource.profileFragment.onSynFinished(dataSource.profileFragment.mRatingDataSource)
    }

    override fun onError(e: Throwable) {
        dataSource.profileFragment.onSynFinished(dataSource.profileFragment.mRatingDataSource, e)
    }

    override fun onNext(ratings: List<ReviewWithExtra>) {
        dataSource.setRatingList(ratings)
    }
}
