package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.profile.model.ProfileDataSource
import com.tencent.calvaza.profile.model.UserReviewListService
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable

/**
 * Holds this profile's reviews. The list instance is filled in place and never replaced, so
 * anything holding it sees updates.
 */
class ReviewDataSource(private val fragment: ProfileFragment, data: MutableList<ReviewWithExtra>?) : ProfileDataSource<MutableList<ReviewWithExtra>>(data) {
    /** The profile this source feeds; the sync subscriber reports back to it. */
    val profileFragment: ProfileFragment get() = fragment


    // Reload at least 10 reviews, or as many as are already held
    override fun getDataFromDB(): Observable<MutableList<ReviewWithExtra>> = WRKotlinService.of(UserReviewListService::class.java)
                .getUserProfileReviewListFromDB(fragment.mUser.id, if (data == null) 10 else Math.max(data!!.size, 10))

    override fun isEmpty(): Boolean = data?.isEmpty() ?: true

    /**
     * The source is marked loaded even when the future yields null, so an empty load still counts
     * as done.
     */
    override fun refreshDataFromFuture() {
        setReviewList(dataFuture?.get())
        isLoaded = true
    }

    /**
     * Null keeps the held reviews. Any non-null list, even an empty one, replaces them.
     */
    fun setReviewList(reviewList: List<ReviewWithExtra>?) {
        if (reviewList != null) {
            data?.clear()
            data?.addAll(reviewList)
        }
    }

    override fun sync() {
        // After the server sync the reviews are read again from the database.
        val observable: Observable<List<ReviewWithExtra>> = WRKotlinService.of(UserReviewListService::class.java)
                .syncUserReviewList(fragment.mUser.userVid, 10, 1)
                .flatMap(ReviewReloader(this))

        fragment.bindObservable(observable,
                ReviewSyncSubscriber(this))
    }
}
