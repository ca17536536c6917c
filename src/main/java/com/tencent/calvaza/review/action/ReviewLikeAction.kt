/*
 * Toggles a review's like state in memory, then sends the request to the server off the main
 * thread. like() flips isLike and updates the likes list and likesCount for the current user, then
 * calls afterLikeReview, which by default calls doLike. doLike makes the like view unclickable
 * until the request succeeds or fails, so repeated taps cannot start overlapping requests.
 */
package com.tencent.calvaza.review.action

import android.util.Log
import android.view.View
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

interface ReviewLikeAction: GetCurrentUserAction, GetLikeViewAction {

    fun like(inputReview: Review?, fromOldToNew: Boolean = true, likeView: View? = this.likeView)  {
        // Continues when the review is null (the let block then does nothing), when it is already
        // liked (unliking skips the block check), or when shouldBlockBecauseBlack does not block
        // the author.
        if (null == inputReview
                || inputReview.isLike || !ReviewUIHelper.shouldBlockBecauseBlack(inputReview.author, "点赞")) {
            inputReview?.let {
                // A null likes list is replaced with a new one and stored back, so the edits below
                // reach the review.
                val likes: MutableList<User> = it.likes ?: mutableListOf()
                it.likes = likes
                if (it.isLike) {
                    likes.remove(currentUser)
                    it.isLike = false
                    // The count is clamped at zero, so a count of 0 stays 0 instead of becoming
                    // -1.
                    it.likesCount = Math.max(it.likesCount - 1, 0)
                } else {
                    // The count only goes up if the user was not already in the list; isLike is
                    // set to true either way.
                    if (!likes.contains(currentUser)) {
                        if (fromOldToNew) {
                            likes.add(currentUser)
                        } else {
                            // When fromOldToNew is false, the user is put at the front of the list
                            // instead of the end.
                            likes.add(0, currentUser)
                        }
                        it.likesCount += 1
                    }
                    it.isLike = true
                }
                afterLikeReview(inputReview, fromOldToNew, likeView)
            }
        }
    }

    /**
     * Override point that runs after the local toggle; by default it only sends the request.
     */
    fun afterLikeReview(review: Review, fromOldToNew: Boolean, likeView: View?) {
        doLike(review, likeView)
    }

    fun doLike(review: Review, likeView: View?): Subscription {
        likeView?.isClickable = false
        return Observable.fromCallable {
            WRKotlinService.of<SingleReviewService>().likeReview(review, !review.isLike)
        }.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Clickability is restored in both the success and the error callback.
            likeView?.isClickable = true
        }, {
            likeView?.isClickable = true
            WRLog.log(Log.DEBUG, "ReviewLikeAction", "doLike failed, reviewId:" + review.reviewId, it)
        })
    }
}
