/*
 * Shows a rating summary header above a popup's review list. setReviewList puts a placeholder
 * Review first, and getItemViewType gives position 0 type 2. onCreateViewHolder builds that row as
 * a PopupReviewRatingView, and onBindViewHolder fills it from the book and ratingDetail fields.
 * Every other position is type 1 and binds a review row, whose clicks go to the base class
 * handlers or to actionListener.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.ViewGroup
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.view.ReviewCommentItemView
import com.tencent.calvaza.ui.recyclerview.VH

class RatingReviewListPopup(context: Context) : ReaderReviewListPopup(context) {

    /**
     * Read only when the header is bound, so set both before binding or rebind position 0
     * afterwards.
     */
    var book: Book? = null
    var ratingDetail: RatingDetail? = null
    override fun onBindViewHolder(holder: VH, position: Int) {
        val itemView = holder.itemView
        if (itemView is PopupReviewRatingView) {
            itemView.render(book, ratingDetail)
            itemView.actionListener = actionListener
        } else if (itemView is PopupRatingItemReview) {
            val review = getItem(position)
            itemView.actionListener = object : PopupRatingItemReview.ActionListener {
                override fun onPraiseClick(view: PopupRatingItemReview) {
                    clickLikeItem(review, view, position)
                }

                override fun onCommentClick(view: PopupRatingItemReview) {
                    clickCommentItem(review, view, position)
                }

                override fun onAllCommentClick(view: PopupRatingItemReview) {
                    // The scroll flag is passed only when there are comments; with commentsCount 0
                    // the second argument is null.
                    actionListener?.goReviewDetail(review, if (review.commentsCount > 0) "fake_scroll_to_comment" else null)
                }

                override fun onTopCommentClick(view: PopupRatingItemReview, commentView: ReviewCommentItemView, comment: Comment) {
                    clickTopCommentItem(review, comment, position)
                }
            }
            itemView.render(review, !showQuickAction)
            itemView.mAvartarView.setOnClickListener { actionListener?.goProfile(review.author) }
            itemView.setOnClickListener { actionListener?.goReviewDetail(review) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(if (viewType == 2) PopupReviewRatingView(parent.context)
        else PopupRatingItemReview(parent.context))
    }

    override fun setReviewList(reviewList: List<Review>?) {
        val ratingReviewList = ArrayList<Review>()
        val ratingReview = Review().apply {
            // Only this id marks the placeholder; its content is never rendered, since position 0
            // binds from book and ratingDetail.
            reviewId = "ratingDetail_id"
        }
        ratingReviewList.add(ratingReview)
        // A null list yields a one-item list holding only the header.
        ratingReviewList.addAll(reviewList ?: emptyList())
        super.setReviewList(ratingReviewList)
    }


    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 2 else 1
    }
}
