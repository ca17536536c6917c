/*
 * Adds a reply or top-level comment to a review and sends it to the server. comment() builds a
 * Comment with a local id, inserts it into the review's list, bumps the count, then calls
 * afterCommentReview, which by default runs doComment. doComment disables the comment view and
 * calls onDoComment and SingleReviewService.commentReview on a background scheduler. It re-enables
 * the view on the main thread after success or error. Implementers hook in through getCommentView,
 * onDoComment and afterCommentReview.
 */
package com.tencent.calvaza.singlereviewservice.comment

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
import java.util.Date
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

interface ReviewCommentAction : GetCurrentUserAction {

    /**
     * Returning null means doComment has no view to toggle.
     */
    fun getCommentView(): View? {
        return null
    }

    fun afterCommentReview(review: Review, comment: Comment) {
        doComment(review, comment)
    }

    fun onDoComment(review: Review, comment: Comment) {

    }

    fun comment(inputReview: Review?, replyComment: Comment?, content: String?, isReward: Boolean = false) {
        System.currentTimeMillis()
        // Nothing happens when inputReview is null.
        inputReview?.apply {
            // A null list is replaced by a new one and stored back, so the insertion below lands
            // on the review.
            val comments = this.comments ?: arrayListOf<Comment>()
            this.comments = comments
            val newComment = Comment()
            newComment.commentId = OfflineDomain.generateLocalId("Comment")
            newComment.author = currentUser
            newComment.replyUser = replyComment?.author
            newComment.toCommentId = replyComment?.commentId
            // Null content becomes an empty string; otherwise surrounding whitespace is trimmed.
            newComment.content = content?.trim()?.toString() ?: ""
            newComment.reviewId = this@apply.reviewId
            newComment.isReward = isReward
            val position = newComment.toCommentId.let { parentId ->
                comments.indexOfFirst { it.commentId == parentId }
            }
            // A top-level comment, or a reply whose parent is not in the list, goes first; a reply
            // to a parent at index 2 is placed at index 3.
            if (newComment.toCommentId.isNullOrBlank() || position < 0) {
                comments.add(0, newComment)
            } else {
                comments.add(position + 1, newComment)
            }
            this@apply.commentsCount = this@apply.commentsCount + 1
            this@apply.comments = comments
            newComment.createTime = Date()
            newComment.top = Date(0)
            // Runs only after the review's list and count already include the new comment.
            afterCommentReview(inputReview, newComment)
        }
    }

    /**
     * The default view is fetched on each call through getCommentView.
     */
    fun doComment(review: Review, comment: Comment, commentView: View? = getCommentView()): Subscription {
        WRLog.log(Log.DEBUG, "ReviewCommentAction", "doComment: ${review.reviewId} ${comment.commentId}")
        // The view stays unclickable until either subscribe callback runs.
        commentView?.isClickable = false
        // fromCallable defers the work until subscription; subscribeOn runs onDoComment and the
        // request in the background, and observeOn moves the callbacks to the main thread, where
        // View changes belong.
        return Observable.fromCallable {
            onDoComment(review, comment)
            WRKotlinService.of<SingleReviewService>().commentReview(
                    review, comment)
        }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    commentView?.isClickable = true
                }, {
                    commentView?.isClickable = true
                    // Errors are only logged; the local comment stays in the review and the count
                    // stays incremented.
                    WRLog.log(Log.ERROR,"ReviewCommentAction","comment failed, review:${review.reviewId}", it)
                })
    }

}
