/*
 * Adds a comment or reply to a review. comment() builds a Comment with a local id, places it in
 * the review's list and raises the count, then afterCommentReview calls doComment. On a background
 * scheduler, doComment runs the onDoComment hook and sends the comment to the review service. The
 * comment view stays unclickable until that request ends, and getCommentView and onDoComment are
 * overridable no-op defaults.
 */
package com.tencent.calvaza.review.action

import android.util.Log
import android.view.View
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.OfflineDomain
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.Date

interface ReviewCommentAction : GetCurrentUserAction {
    fun getCommentView(): View? = null

    fun onDoComment(review: Review, comment: Comment, repost: Boolean = false) {}

    fun doComment(review: Review, comment: Comment, commentView: View? = getCommentView(), repost: Boolean = false): Subscription {
        commentView?.isClickable = false
        return Observable.fromCallable {
            // This hook runs on the background scheduler, not the main thread, before the request
            // is sent.
            onDoComment(review, comment, repost)
            WRKotlinService.of(SingleReviewService::class.java).commentReview(review, comment)
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    commentView?.isClickable = true
                }, {
                    commentView?.isClickable = true
                    WRLog.log(Log.ERROR, "ReviewCommentAction", "comment failed, review:${review.reviewId}", it)
                })
    }

    fun afterCommentReview(review: Review, comment: Comment, repost: Boolean = false) {
        doComment(review, comment, repost = repost)
    }

    fun comment(inputReview: Review?, replyComment: Comment?, content: String?, isReward: Boolean = false, repost: Boolean = false) {
        System.currentTimeMillis()
        if (inputReview == null) return
        // An existing list is reused and edited in place; only a null list is replaced by a new
        // one.
        val comments = inputReview.comments ?: mutableListOf()
        inputReview.comments = comments
        val comment = Comment().apply {
            commentId = OfflineDomain.generateLocalId("Comment")
            author = currentUser
            replyUser = replyComment?.author
            toCommentId = replyComment?.commentId
            // Content is trimmed, and a null content becomes an empty string.
            this.content = content?.trim() ?: ""
            this.reviewId = inputReview.reviewId
            this.isReward = isReward
        }

        // A reply goes right after the comment it answers; anything else goes to the top
        val repliedIndex = comments.indexOfFirst { it.commentId == comment.toCommentId }
        // For example, with comments [A, B, C] a reply to B finds index 1 and goes in at 2; a
        // missing or blank target id, or one not found in the list, puts the comment at index 0.
        if (comment.toCommentId.isNullOrBlank() || repliedIndex < 0) {
            comments.add(0, comment)
        } else {
            comments.add(repliedIndex + 1, comment)
        }
        inputReview.commentsCount += 1
        inputReview.comments = comments
        // Timestamps are set after insertion but before the request is made; top is set to the
        // epoch.
        comment.createTime = Date()
        comment.top = Date(0)
        afterCommentReview(inputReview, comment, repost)
    }

}
