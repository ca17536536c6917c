/*
 * Supplies the user's reviews shown on the profile. sync runs the server review sync,
 * RatingReloader drops its result and rereads the list from the database, and RatingSyncSubscriber
 * copies that list into data. refreshDataFromFuture fills data the same way from dataFuture.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.profile.model.ProfileDataSource
import com.tencent.calvaza.profile.model.UserReviewListService
import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Observable

class RatingDataSource(val profileFragment: ProfileFragment, dataSource: MutableList<ReviewWithExtra>?) : ProfileDataSource<MutableList<ReviewWithExtra>>(dataSource) {

    /**
     * Copies into the existing mutable list: a null input keeps it, an empty list clears it, and
     * null data stays null.
     */
    internal fun setRatingList(ratingList: List<ReviewWithExtra>?) {
        if (ratingList != null) {
            data?.clear()
            data?.addAll(ratingList)
        }
    }

    override fun sync() {
        profileFragment.bindObservable(WRKotlinService.of<UserReviewListService>()
                .syncUserReviewList(profileFragment.mUser.userVid, 5, 2)
                .flatMap(RatingReloader(this)),
                RatingSyncSubscriber(this))
    }

    override fun getDataFromDB(): Observable<MutableList<ReviewWithExtra>> {
        // The server sync is keyed by userVid, while the database read is keyed by mUser.id.
        return WRKotlinService.of<UserReviewListService>().getUserProfileCritiqueListFromDB(profileFragment.mUser.id, 5)
    }

    override fun isEmpty(): Boolean {
        return data?.isEmpty() ?: true
    }

    override fun refreshDataFromFuture() {
        val ratingList = dataFuture?.get()
        setRatingList(ratingList)
        // isLoaded turns true even when the future yields null.
        isLoaded = true
    }
}
