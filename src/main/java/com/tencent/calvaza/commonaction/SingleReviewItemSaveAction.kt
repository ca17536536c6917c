/*
 * Saves one fetched review item and its related data into a SQLite database and a key-value factor
 * record. saveSingleReview first writes the referenced and original reviews, then calls
 * clearLocalReview with the review's book, content and author. It then copies likes, reposts and
 * comments from the item onto the Review and records their ids in one KVReviewRelatedFactor, which
 * is saved once all three are filled. After that come hot comments, referenced contents, counts,
 * extra data and the review row itself. RichDataReviewItem instances also store mentioned users,
 * columns, unknown referenced users and HTML content.
 */
package com.tencent.calvaza.commonaction

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.RichEditorReview
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.domain.RichDataReviewItem
import com.tencent.calvaza.review.model.SingleReviewItemSaveActionInterface
import com.tencent.calvaza.serviceholder.ServiceHolder
import java.util.Date

object SingleReviewItemSaveAction : SingleReviewItemSaveActionInterface {
    override fun saveSingleReview(reviewItem: ReviewItem, review: Review, db: SQLiteDatabase, isDetail: Boolean) {
        System.currentTimeMillis()
        reviewItem.refReview?.let {
            ServiceHolder.singleReviewService.invoke().apply {
                // The middle two extras are passed as null here, unlike the main review's call
                // further down.
                updateReviewExtra((it.reviewId), null, null, it.magazine)
            }
            it.updateOrReplace(db)
        }
        reviewItem.originalReview?.let {
            ServiceHolder.singleReviewService.invoke().apply {
                updateReviewExtra(it.reviewId, null, null, it.magazine)
            }
            it.updateOrReplace(db)
        }
        ServiceHolder.singleReviewService.invoke().apply {
            // A review without a book passes 0 as the book id.
            clearLocalReview(if (review.book == null) 0 else Book.generateId(review.book.bookId),
                    review.content, User.generateId(review.author.userVid))
        }
        // The update helpers below fill this factor's id lists; it is written only once, after all
        // three have run.
        val reviewRelatedFactor = KVReviewRelatedFactor(review.id)
        updateLikes(reviewItem, review, reviewRelatedFactor)
        updateRepostBy(reviewItem, review, reviewRelatedFactor)
        updateComments(reviewItem, review, reviewRelatedFactor, isDetail)
        reviewRelatedFactor.update()
        // Hot comments are replaced only when isDetail is true.
        updateHotComments(reviewItem, review, isDetail, db)
        updateRefContents(reviewItem, review, db)
        reviewItem.setReviewCommentsCount(review)
        reviewItem.setReviewLikesCount(review)
        reviewItem.setReviewRepostCount(review)
        reviewItem.setReviewRefCount(review)
        reviewItem.setReviewReadCount(review)
        reviewItem.setReviewListenCount(review)
        // The main review's extras come from the item: its lecture extra plus the refMpInfo and
        // magazine of its nested review.
        ServiceHolder.singleReviewService.invoke().updateReviewExtra((review.reviewId),
                reviewItem.reviewLectureExtra, reviewItem.review?.refMpInfo, reviewItem.review?.magazine)
        // Written after likes, reposts and comments were reassigned above, so the stored review
        // carries the item's lists.
        review.updateOrReplaceAll(db)
        if (reviewItem is RichDataReviewItem) {
            saveAtUsers(reviewItem, db)
            saveAudioColumn(reviewItem, db)
            saveRefUsers(reviewItem, db)
            saveHtmlContent(reviewItem, db)
        }
    }

    private fun saveAtUsers(reviewItem: RichDataReviewItem, db: SQLiteDatabase) {
        reviewItem.atUsers?.forEach {
            it.updateOrReplace(db)
        }
    }

    private fun saveAudioColumn(reviewItem: RichDataReviewItem, db: SQLiteDatabase) {
        reviewItem.columns?.forEach {
            it.updateOrReplaceAll(db)
        }
    }

    private fun saveRefUsers(reviewItem: RichDataReviewItem, db: SQLiteDatabase) {
        reviewItem.refUsers?.forEach {
            var tmpUser = ServiceHolder.userService.invoke().getUserById(it.id)
            // A referenced user is written only when the user service finds no user with that id,
            // so existing user records are left as they are.
            if (tmpUser == null) {
                it.updateOrReplaceAll(db)
            } }
    }

    private fun saveHtmlContent(reviewItem: RichDataReviewItem, db: SQLiteDatabase) {
        // A fresh RichEditorReview keyed by the item's reviewId is written on every save,
        // replacing any stored HTML for that review.
        val htmlContent = RichEditorReview()
        htmlContent.htmlContent = reviewItem.htmlContent
        htmlContent.reviewId = reviewItem.reviewId
        htmlContent.updateOrReplaceAll(db)
    }

    private fun updateHotComments(reviewItem: ReviewItem, review: Review, detailList: Boolean, db: SQLiteDatabase) {
        if (detailList) {
            // Stored hot comments for the review are deleted first, so ones missing from the new
            // list do not linger.
            ServiceHolder.singleReviewService.invoke().deleteHotComment(review.reviewId)
            reviewItem.hotComments?.forEach {
                // A null or non-positive top time becomes Date(0): top null gives 0, which is at
                // most 0, so top is set to the epoch.
                if ((it.top?.time ?: 0) <= 0) {
                    it.top = Date(0)
                }
                it.isHot = true
                it.updateOrReplace(db)}
        }
    }

    private fun updateRefContents(reviewItem: ReviewItem, review: Review, db: SQLiteDatabase) {
        // refList is used only when refContentsForList is null; an empty list-variant list still
        // wins.
        val refList = reviewItem.refContentsForList ?: reviewItem.refList
        refList?.run {
            for (refContent in this) {
                refContent.refReviewId = review.reviewId
                refContent.updateOrReplace(db)
            }
        }
    }

    private fun updateComments(reviewItem: ReviewItem, review: Review, reviewRelatedFactor: KVReviewRelatedFactor, detailList: Boolean) {
        // The list variant takes precedence and is stored under commentsForList; otherwise the ids
        // go under comments. A null commentId throws at the !! in either branch.
        if (reviewItem.commentsForList != null) {
            review.comments = reviewItem.commentsForList
            reviewRelatedFactor.commentsForList = review.comments.map { it.commentId!!}.toMutableList()
        } else {
            if (reviewItem.comments != null) {
                // isDetailList is set only in the non-list branch and only for detail saves.
                if (detailList) {
                    reviewItem.comments?.forEach {
                        it.isDetailList = true
                    }
                }
                review.comments = reviewItem.comments
                reviewRelatedFactor.comments = review.comments.map { it.commentId!!}.toMutableList()
            }
        }
        // If the item had neither comment list, this normalizes whatever comments the review
        // already held.
        review.comments?.forEach {
            if ((it.top?.time ?: 0) <= 0) {
                it.top = Date(0)
            } }
    }

    private fun updateRepostBy(reviewItem: ReviewItem, review: Review, reviewRelatedFactor: KVReviewRelatedFactor) {
        // When neither repost list is set, both review.repostBy and the factor are left unchanged.
        if (reviewItem.repostByForList != null) {
            review.repostBy = reviewItem.repostByForList
            reviewRelatedFactor.repostByForList = review.repostBy.map { it.userVid}.toMutableList()
        } else if (reviewItem.repostBy != null) {
            review.repostBy = reviewItem.repostBy
            reviewRelatedFactor.repostBy = review.repostBy.map { it.userVid}.toMutableList()
        }
    }

    private fun updateLikes(reviewItem: ReviewItem, review: Review, reviewRelatedFactor: KVReviewRelatedFactor) {
        // Same precedence as reposts: likesForList first, then likes; if both are null, nothing
        // changes.
        if (reviewItem.likesForList != null) {
            review.likes = reviewItem.likesForList
            reviewRelatedFactor.likesForList = review.likes.map { it.userVid}.toMutableList()
        } else if (reviewItem.likes != null) {
            review.likes = reviewItem.likes
            reviewRelatedFactor.likes = review.likes.map { it.userVid}.toMutableList()
        }
    }
}
