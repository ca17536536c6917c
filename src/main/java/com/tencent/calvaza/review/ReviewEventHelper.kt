/*
 * Turns list-item actions into ReviewListOperation events on a caller-supplied PublishSubject, so
 * whoever subscribes handles the action. Each method builds one operation with a TYPE_ code,
 * copies its arguments into the matching fields and emits it through onNext. Fields a method does
 * not set keep their defaults (0, an empty list or null). A null subject makes every method return
 * without emitting. A PublishSubject delivers only to subscribers already attached, so the handler
 * must subscribe before the list starts sending.
 */
package com.tencent.calvaza.review

import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.subjects.PublishSubject

object ReviewEventHelper {
    fun commentReview(
        observable: PublishSubject<ReviewListOperation>?,
        targetReviewPosition: Int,
        listViewItemPosition: Int,
        itemHeight: Int
    ) {
        // With no subject the action is dropped silently, with no error raised.
        val op = observable ?: return
        // Sends listViewItemPosition and itemHeight with the review position, the same pair
        // showCommentEditor adds next to its comment position.
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_COMMENT_REVIEW_NEW).apply {
            this.targetReviewPosition = targetReviewPosition
            this.itemHeight = itemHeight
            this.listViewItemPosition = listViewItemPosition
        })
    }

    fun deleteReview(
        observable: PublishSubject<ReviewListOperation>?,
        targetReviewPosition: Int
    ) {
        val op = observable ?: return
        // Only an Int position is sent, so the subscriber reads it against whatever list it holds
        // when the event arrives.
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_DELETE_REVIEW).apply {
            this.targetReviewPosition = targetReviewPosition
        })
    }

    fun expandReview(
        observable: PublishSubject<ReviewListOperation>?,
        targetReviewPosition: Int,
        reviews: List<ReviewWithExtra>
    ) {
        val op = observable ?: return
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_EXPAND).apply {
            // The position is shifted by one before sending: expanding at review 3 emits
            // targetReviewPosition 4, along with the reviews to show.
            this.targetReviewPosition = targetReviewPosition + 1
            this.reviews = reviews
        })
    }

    fun goLectureList(
        observable: PublishSubject<ReviewListOperation>?,
        review: ReviewWithExtra
    ) {
        val op = observable ?: return
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_GO_LECTURE_LIST).apply {
            // Sets the review object itself and no position, so every position field stays 0.
            this.review = review
        })
    }

    fun goRefReviewDetail(
        observable: PublishSubject<ReviewListOperation>?,
        review: ReviewWithExtra
    ) {
        val op = observable ?: return
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_GO_REF_REVIEW).apply {
            // The argument goes into refReview, while review stays null.
            this.refReview = review
        })
    }

    fun goToReviewDetail(
        observable: PublishSubject<ReviewListOperation>?,
        targetReviewPosition: Int
    ) {
        val op = observable ?: return
        // This position-based overload emits TYPE_SHOW_REVIEW_DETAIL (10), while the
        // ReviewWithExtra overload below emits TYPE_SHOW_REVIEW (14); the argument type picks
        // which code is sent.
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_SHOW_REVIEW_DETAIL).apply {
            this.targetReviewPosition = targetReviewPosition
        })
    }

    fun likeReview(
        observable: PublishSubject<ReviewListOperation>?,
        targetReviewPosition: Int
    ) {
        val op = observable ?: return
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_LIKE_REVIEW).apply {
            this.targetReviewPosition = targetReviewPosition
        })
    }

    fun loadAfter(observable: PublishSubject<ReviewListOperation>?) {
        val op = observable ?: return
        // Load requests carry only their type; every position field stays 0 and reviews stays
        // empty.
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_LOAD_AFTER))
    }

    fun loadBefore(observable: PublishSubject<ReviewListOperation>?) {
        val op = observable ?: return
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_LOAD_BEFORE))
    }

    fun repostReview(
        observable: PublishSubject<ReviewListOperation>?,
        targetReviewPosition: Int
    ) {
        val op = observable ?: return
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_REPOST_REVIEW).apply {
            this.targetReviewPosition = targetReviewPosition
        })
    }

    fun showAuthor(
        observable: PublishSubject<ReviewListOperation>?,
        targetReviewPosition: Int,
        targetCommentPosition: Int,
        targetUserPosition: Int
    ) {
        val op = observable ?: return
        // The three indices are passed on as given, with no range check here.
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_SHOW_USER).apply {
            this.targetReviewPosition = targetReviewPosition
            this.targetCommentPosition = targetCommentPosition
            this.targetUserPosition = targetUserPosition
        })
    }

    fun showBookChapter(observable: PublishSubject<ReviewListOperation>?, targetReviewPosition: Int) {
        val op = observable ?: return
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_SHOW_BOOK_CHAPTER).apply {
            this.targetReviewPosition = targetReviewPosition
        })
    }

    fun showBookDetail(observable: PublishSubject<ReviewListOperation>?, targetReviewPosition: Int) {
        val op = observable ?: return
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_SHOW_BOOK_DETAIL).apply {
            this.targetReviewPosition = targetReviewPosition
        })
    }

    fun showCommentEditor(
        observable: PublishSubject<ReviewListOperation>?,
        targetReviewPosition: Int,
        targetCommentPosition: Int,
        listViewItemPosition: Int,
        itemHeight: Int
    ) {
        val op = observable ?: return
        // Same fields as commentReview plus the comment position, but under the
        // TYPE_SHOW_COMMENT_EDITOR_NEW code.
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_SHOW_COMMENT_EDITOR_NEW).apply {
            this.targetReviewPosition = targetReviewPosition
            this.targetCommentPosition = targetCommentPosition
            this.itemHeight = itemHeight
            this.listViewItemPosition = listViewItemPosition
        })
    }

    fun showDialog(
        observable: PublishSubject<ReviewListOperation>?,
        targetReviewPosition: Int,
        targetCommentPosition: Int,
    ) {
        val op = observable ?: return
        // Only the review and comment positions are set.
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_SHOW_DIALOG).apply {
            this.targetReviewPosition = targetReviewPosition
            this.targetCommentPosition = targetCommentPosition
        })
    }

    fun goToReviewDetail(
        observable: PublishSubject<ReviewListOperation>?,
        review: ReviewWithExtra
    ) {
        val op = observable ?: return
        // This object-based overload fills review and emits code 14.
        op.onNext(ReviewListOperation(ReviewListOperation.TYPE_SHOW_REVIEW).apply {
            this.review = review
        })
    }
}
