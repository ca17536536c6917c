/*
 * Toggles a like on a review comment. likeComment flips the flag and adjusts the count on the
 * Comment, then afterLikeComment passes it to doLike. doLike calls the review service in the
 * background and re-enables the like view on the main thread. Each of these returns the
 * Subscription, so callers can keep or unsubscribe it.
 */
package com.tencent.calvaza.review.action

import android.util.Log
import android.view.View
import com.tencent.calvaza.commonwatcher.ReviewCommentAddWatcher
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

interface ReviewCommentLikeAction : ReviewCommentAddWatcher, GetLikeViewAction {
    fun doLike(comment: Comment, likeView: View? = this.likeView): Subscription {
        likeView?.isClickable = false
        return Observable.fromCallable {
            WRKotlinService.of(SingleReviewService::class.java).likeComment(comment)
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    likeView?.isClickable = true
                }, {
                    likeView?.isClickable = true
                    WRLog.log(Log.DEBUG, "ReviewCommentLikeAction", "doLike failed, comment:${comment.commentId}", it)
                })
    }

    fun afterLikeComment(comment: Comment, likeView: View? = this.likeView): Subscription {
        return doLike(comment, likeView)
    }

    fun likeComment(comment: Comment, likeView: View? = this.likeView): Subscription {
        val like = comment.isLike
        comment.isLike = !like
        // Unliking subtracts 1 and liking adds 1; for example, a liked comment with 5 likes
        // becomes unliked with 4.
        comment.likesCount += if (like) -1 else 1
        return afterLikeComment(comment, likeView)
    }

    /**
     * Calls the ReviewCommentAddWatcher default unchanged; the qualified super selects that
     * interface's version.
     */
    override fun networkCommentAdd(oldCommentId: String, comment: Comment) {
        super<ReviewCommentAddWatcher>.networkCommentAdd(oldCommentId, comment)
    }
}
