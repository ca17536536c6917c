/*
 * Toggles a like on a reading recommendation. like() flips the flag and count on the RecommendLike
 * in place, then afterLikeReview passes it to doLike. doLike sends the book id, user vid, lecture
 * flag and new like state from a background scheduler and re-enables the like view on the main
 * thread.
 */
package com.tencent.calvaza.review.action

import android.util.Log
import android.view.View
import com.tencent.calvaza.model.domain.RecommendLike
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import kotlin.math.max

interface RecommendLikeAction : GetLikeViewAction {
    fun doLike(recommendLike: RecommendLike, likeView: View? = this.likeView): Subscription {
        likeView?.isClickable = false
        return Observable.fromCallable {
            // bookId and userVid are forced non-null, type 1 is sent as the lecture flag, and
            // isLike carries the state that like() has already set.
            WRKotlinService.of(ReadingStatService::class.java).likeRecommend(recommendLike.bookId!!, recommendLike.userVid!!, recommendLike.type == 1, recommendLike.isLike)
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    likeView?.isClickable = true
                }, {
                    likeView?.isClickable = true
                    WRLog.log(Log.DEBUG, "RecommendLikeAction", "doLike failed, recommendLike id:${recommendLike.id}", it)
                })
    }

    fun afterLikeReview(recommendLike: RecommendLike, likeView: View? = this.likeView) {
        doLike(recommendLike, likeView)
    }

    fun like(inputRecommendLike: RecommendLike?, likeView: View? = this.likeView) {
        if (inputRecommendLike != null) {
            if (inputRecommendLike.isLike) {
                inputRecommendLike.run {
                    isLike = false
                    // Clamped at zero, so unliking with a count of 0 keeps it at 0.
                    likesCount = max(likesCount - 1, 0)
                }
            } else {
                inputRecommendLike.run {
                    isLike = true
                    likesCount++
                }
            }
            afterLikeReview(inputRecommendLike, likeView)
        }
    }

    fun like(bookId: String, userVid: String, isLecture: Boolean, isLike: Boolean, likeView: View? = this.likeView) {
        val tempRecommendLike = RecommendLike().apply {
            this.bookId = bookId
            this.userVid = userVid
            type = if (isLecture) 1 else 0
            // Stores the opposite of the wanted state because like() flips it back. For example,
            // isLike = true gives false here; like() then turns it to true, raises the count from
            // 0 to 1 and sends true.
            this.isLike = !isLike
        }
        like(tempRecommendLike, likeView)
    }
}
