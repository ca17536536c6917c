/*
 * Fills the inherited review popup's list with a ReaderAuthorPopupAdapter and wires its clicks.
 * Avatar, praise, review and more clicks go straight to the callback. Comment and bubble clicks
 * open a state popup on reviewPopupLayout or call back, then store the clicked review, comment and
 * position in inherited fields.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder
import org.jetbrains.anko.dip

class ReaderAuthorMarkPopup(context: Context) : ReviewDetailPopup(context) {
    val mReaderAuthorPopupAdapter = ReaderAuthorPopupAdapter(context)

    init {
        val recyclerView = reviewPopupLayout.recyclerView
        val padding = recyclerView.context.dip(54)
        // Leaves 54dp above and 124dp below the list, converted to pixels for this context.
        recyclerView.setPadding(0, padding, 0, (recyclerView.context.dip(124)))

        recyclerView.addItemDecoration(ReviewDetailItemDecoration(context))
        recyclerView.adapter = mReaderAuthorPopupAdapter

        mReaderAuthorPopupAdapter.setOnClickComment { reviewobj, position ->
            reviewPopupLayout.showCommentStatePopup("review-${reviewobj.reviewId}", ReviewHelper.isReviewCanNotSendWithRepost(reviewobj))
            currentReview = reviewobj
            currentPosition = position
        }
        mReaderAuthorPopupAdapter.setOnClickUserAvatar { user -> callback?.onClickUserAvatar(user) }
        mReaderAuthorPopupAdapter.setOnClickPraise { reviewobj -> callback?.onClickPraise(reviewobj) }
        mReaderAuthorPopupAdapter.setOnClickReview { reviewobj -> callback?.onClickReview(reviewobj) }
        mReaderAuthorPopupAdapter.setOnClickReaderBubble { review, comment, position ->
            if (comment?.author == currentUser) {
                callback?.onClickSelfComment(review,comment)
            } else{
                comment?.let {
                    reviewPopupLayout.showReplyStatePopup("comment-${comment.id}",
                            ServiceHolder.userHelper.getUserNameShowForMySelf(comment.author))

                }
            }
            // Recorded whichever branch ran, even when comment is null.
            currentReview = review
            currentComment = comment
            currentPosition = position
        }
        mReaderAuthorPopupAdapter.setOnClickMore { review ->
            callback?.onClickMore(review)
        }
    }

    fun setReviewList(reviewList: List<ReviewWithExtra>?) {
        // A null list is shown as empty.
        mReaderAuthorPopupAdapter.setMReviewData(reviewList?: emptyList())
    }

    fun updateReviewList(review: ReviewWithExtra) {
        mReaderAuthorPopupAdapter.updateDataReview(review)
    }
}
