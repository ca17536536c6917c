/*
 * Toggles the current user's like on a chapter review. like() edits the review in place (its flag,
 * likers list and count), then afterLikeReview hands it to doLike. doLike sends the request on a
 * background scheduler and handles the result on the main thread. Implementers supply the current
 * user and the default like view.
 */
package com.tencent.calvaza.review.action

import android.util.Log
import android.view.View
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

interface ChapterFakeReviewLikeAction : GetCurrentUserAction, GetLikeViewAction {
    /**
     * The view is disabled before the request and re-enabled in both the success and error
     * callbacks, so repeated taps are blocked until the request ends; on error only a log entry is
     * written, and the local changes stay.
     */
    fun doLike(chapterReview: ChapterFakeReview, likeView: View?): Subscription {
        likeView?.isClickable = false
        return Observable.fromCallable {
            WRKotlinService.of(SingleReviewService::class.java).likeChapterReview(chapterReview, !chapterReview.isLike)
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    likeView?.isClickable = true
                }, {
                    likeView?.isClickable = true
                    WRLog.log(Log.DEBUG, "ReviewLikeAction", "doLike failed, reviewId:${chapterReview.reviewId}", it)
                })
    }

    fun afterLikeReview(chapterReview: ChapterFakeReview, fromOldToNew: Boolean, likeView: View?) {
        doLike(chapterReview, likeView)
    }

    fun like(chapterReview: ChapterFakeReview?, fromOldToNew: Boolean = true, likeView: View? = this.likeView) {
        System.currentTimeMillis()
        if (chapterReview == null) return
        // Copies the likers into a new mutable list, which works whether the stored list is null
        // or read-only, and stores the copy back before it is edited.
        val likes = chapterReview.likes?.toMutableList() ?: mutableListOf()
        chapterReview.likes = likes
        if (chapterReview.isLike) {
            likes.remove(currentUser)
            chapterReview.isLike = false
            chapterReview.likesCount = (chapterReview.likesCount - 1).coerceAtLeast(0)
        } else {
            // The user is added only if not already listed, so the count rises only when the list
            // grows; fromOldToNew chooses the end or the front.
            if (!likes.contains(currentUser)) {
                if (fromOldToNew) {
                    likes.add(currentUser)
                } else {
                    likes.add(0, currentUser)
                }
                chapterReview.likesCount += 1
            }
            chapterReview.isLike = true
        }
        afterLikeReview(chapterReview, fromOldToNew, likeView)
    }

}
