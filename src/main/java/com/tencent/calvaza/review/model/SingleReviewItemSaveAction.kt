/*
 * Saves one fetched review and the records attached to it into the local SQLite database.
 * saveSingleReview is the entry point. It first stores any referenced and original reviews, then
 * calls clearLocalReview with the book id, content and author id. Likes, reposts and comments are
 * copied from the ReviewItem onto the Review, and their ids are collected in a
 * KVReviewRelatedFactor that is written once all three are set. Hot comments, referenced content,
 * counts and extra data follow, then the review row; rich items also save mentioned users, audio
 * columns, referenced users and HTML content, and the elapsed time is reported last.
 */
package com.tencent.calvaza.review.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.customize.ReviewLectureExtra
import com.tencent.calvaza.model.customizeDomain.SenseExtra
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.RichEditorReview
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.domain.RefReview
import com.tencent.calvaza.review.model.domain.ReviewContent
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.review.model.domain.RichDataReviewItem
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import java.util.Date

/**
 * Implementers inherit the whole save path as default methods, and the helpers are private, so
 * only saveSingleReview drives them.
 */
public interface SingleReviewItemSaveAction {
    /**
     * When saveHotComment is true, the stored hot comments for this review are deleted and
     * replaced, and comments from the non-list source are flagged as detail-list comments.
     */
    public fun saveSingleReview(reviewItem: ReviewItem, review: Review, db: SQLiteDatabase, saveHotComment: Boolean = false) {
        val start: Long = System.currentTimeMillis()
        val refReview: RefReview? = reviewItem.refReview
        if (refReview != null) {
            val service: SingleReviewService = WRKotlinService.of(SingleReviewService::class.java)
            // Only the magazine and rnInfo of the referenced review are passed here; the lecture
            // extra and mpInfo arguments are null. This happens before its row is written.
            service.updateReviewExtra(refReview.getReviewId(), null, null, refReview.magazine, refReview.rnInfo)
            refReview.updateOrReplace(db)
        }
        val originalReview: RefReview? = reviewItem.originalReview
        if (originalReview != null) {
            val service2: SingleReviewService = WRKotlinService.of(SingleReviewService::class.java)
            service2.updateReviewExtra(originalReview.getReviewId(), null, null, originalReview.magazine, originalReview.rnInfo)
            originalReview.updateOrReplace(db)
        }
        val service3: SingleReviewService = WRKotlinService.of(SingleReviewService::class.java)
        // A review with no book uses 0 as the book id for clearLocalReview.
        val bookId: Int = if (review.getBook() == null) 0 else Book.generateId(review.getBook().getBookId())
        val content: String = review.getContent()
        service3.clearLocalReview(bookId, content, User.generateId(review.getAuthor().getUserVid()))
        // The three update helpers below fill this factor's id lists, and update() is called only
        // after all of them run, so moving it earlier would store partial lists.
        val reviewFactor = KVReviewRelatedFactor(review.getId())
        updateLikes(reviewItem, review, reviewFactor)
        updateRepostBy(reviewItem, review, reviewFactor)
        updateComments(reviewItem, review, reviewFactor, saveHotComment)
        reviewFactor.update()
        // Hot comments are written after the regular comment list has been set on the review.
        updateHotComments(reviewItem, review, saveHotComment, db)
        updateRefContents(reviewItem, review, db)
        // These calls take the review and run before it is written below, so whatever they set on
        // it is part of the saved row.
        reviewItem.setReviewCommentsCount(review)
        reviewItem.setReviewLikesCount(review)
        reviewItem.setReviewRepostCount(review)
        reviewItem.setReviewRefCount(review)
        reviewItem.setReviewReadCount(review)
        reviewItem.setReviewListenCount(review)
        val singleReviewService3: SingleReviewService = WRKotlinService.of(SingleReviewService::class.java)
        val serialId: String = review.getReviewId()
        val audioWCExtra: ReviewLectureExtra? = reviewItem.reviewLectureExtra
        val mpInfo: RefMpInfo? = reviewItem.review?.refMpInfo
        val magazine: SenseExtra? = reviewItem.review?.magazine
        val reviewContent: ReviewContent? = reviewItem.review
        // Unlike the referenced reviews, the main review passes every extra, including
        // chapterShareCount. Safe calls mean a null review content yields null mpInfo, magazine
        // and rnInfo.
        singleReviewService3.updateReviewExtra(serialId, audioWCExtra, mpInfo, magazine, reviewContent?.rnInfo, reviewItem.chapterShareCount)
        // The review is saved only now, after its likes, reposts and comments were replaced above.
        review.updateOrReplaceAll(db)
        if (reviewItem is RichDataReviewItem) {
            val richDataReviewItem: RichDataReviewItem = reviewItem as RichDataReviewItem
            saveAtUsers(richDataReviewItem, db)
            saveAudioColumn(richDataReviewItem, db)
            saveRefUsers(richDataReviewItem, db)
            saveHtmlContent(richDataReviewItem, db)
        }
        // Reports the elapsed milliseconds since start as a double.
        OsslogCollect.logReport(OsslogDefine.ReviewDetail.Review_Save_Time, (System.currentTimeMillis() - start).toDouble())
    }

    /**
     * A null atUsers list saves nothing; otherwise each mentioned user is written with
     * updateOrReplace.
     */
    private fun saveAtUsers(reviewItem: RichDataReviewItem, db: SQLiteDatabase) {
        val atUsers: Iterable<User>? = reviewItem.atUsers
        if (atUsers != null) {
            for (user in atUsers) {
                user.updateOrReplace(db)
            }
        }
    }

    /**
     * Each column is written with updateOrReplaceAll; a null list saves nothing.
     */
    private fun saveAudioColumn(reviewItem: RichDataReviewItem, db: SQLiteDatabase) {
        val columns: Iterable<AudioColumn>? = reviewItem.columns
        if (columns != null) {
            for (audioColumn in columns) {
                audioColumn.updateOrReplaceAll(db)
            }
        }
    }

    /**
     * Builds a fresh RichEditorReview keyed by the item's reviewId, and runs even when htmlContent
     * is null.
     */
    private fun saveHtmlContent(reviewItem: RichDataReviewItem, db: SQLiteDatabase) {
        val richEditorReview = RichEditorReview()
        richEditorReview.setHtmlContent(reviewItem.htmlContent)
        richEditorReview.setReviewId(reviewItem.reviewId)
        richEditorReview.updateOrReplaceAll(db)
    }

    private fun saveRefUsers(reviewItem: RichDataReviewItem, db: SQLiteDatabase) {
        val users: Iterable<User>? = reviewItem.refUsers
        if (users != null) {
            for (user in users) {
                // A user is written only if UserService finds no user with that id, so existing
                // user rows are not overwritten.
                if (WRKotlinService.of(UserService::class.java).getUserById(user.getId()) == null) {
                    user.updateOrReplaceAll(db)
                }
            }
        }
    }

    /**
     * commentsForList takes precedence over comments, and each fills a different factor field. If
     * both are null, the review keeps its current comments. Each comment must have a commentId; a
     * null one throws NullPointerException.
     */
    private fun updateComments(reviewItem: ReviewItem, review: Review, reviewFactor: KVReviewRelatedFactor, saveHotComment: Boolean) {
        if (reviewItem.commentsForList != null) {
            review.setComments(reviewItem.commentsForList)
            reviewFactor.commentsForList = review.getComments().map { it.commentId!! }.toMutableList()
        } else if (reviewItem.comments != null) {
            // Only comments from the non-list source are flagged isDetailList, and only when
            // saveHotComment is true.
            if (saveHotComment) {
                val comments: List<Comment>? = reviewItem.comments
                if (comments != null) {
                    for (comment in comments) {
                        comment.isDetailList = true
                    }
                }
            }
            review.setComments(reviewItem.comments)
            reviewFactor.comments = review.getComments().map { it.commentId!! }.toMutableList()
        }
        // Comments without a positive top time are stored with the epoch instead
        val comments: MutableIterable<Comment>? = review.getComments()
        comments?.let { reviewComments ->
            for (comment in reviewComments) {
                // A null top counts as 0, so a null top or one at -5 ms both become Date(0).
                if ((comment.top?.time ?: 0L) <= 0) {
                    comment.top = Date(0)
                }
            }
        }
    }

    /**
     * Nothing happens unless saveHotComment is true. When it is, stored hot comments are deleted
     * first, so a null hotComments list leaves the review with none.
     */
    private fun updateHotComments(reviewItem: ReviewItem, review: Review, saveHotComment: Boolean, db: SQLiteDatabase) {
        if (saveHotComment) {
            val singleReviewService: SingleReviewService = WRKotlinService.of(SingleReviewService::class.java)
            val reviewId: String = review.getReviewId()
            singleReviewService.deleteHotComment(reviewId)
            val hotComments: List<Comment>? = reviewItem.hotComments
            hotComments?.let { comments ->
                for (comment in comments) {
                    // Same top normalization as for regular comments: null or non-positive times
                    // become the epoch.
                    val topTime: Long = comment.top?.time ?: 0L
                    if (topTime <= 0) {
                        comment.top = Date(0)
                    }
                    // Each hot comment is marked isHot and written on its own row.
                    comment.isHot = true
                    comment.updateOrReplace(db)
                }
            }
        }
    }

    /**
     * likesForList wins over likes, and the user vids go into the matching factor field. If both
     * are null, the review's likes and the factor stay unchanged.
     */
    private fun updateLikes(reviewItem: ReviewItem, review: Review, reviewFactor: KVReviewRelatedFactor) {
        if (reviewItem.likesForList != null) {
            review.setLikes(reviewItem.likesForList)
            reviewFactor.likesForList = review.getLikes().map { it.getUserVid() }.toMutableList()
        } else if (reviewItem.likes != null) {
            review.setLikes(reviewItem.likes)
            reviewFactor.likes = review.getLikes().map { it.getUserVid() }.toMutableList()
        }
    }

    /**
     * Each RefContent is tagged with this review's reviewId before it is saved, so the rows point
     * back to the review. The list variant wins if both sources are present.
     */
    private fun updateRefContents(reviewItem: ReviewItem, review: Review, db: SQLiteDatabase) {
        val refContentListForList: Iterable<RefContent>? = reviewItem.refContentsForList
        val refContentList: Iterable<RefContent>? = reviewItem.refList
        if (refContentListForList != null) {
            for (refContent in refContentListForList) {
                refContent.setRefReviewId(review.getReviewId())
                refContent.updateOrReplace(db)
            }
        } else if (refContentList != null) {
            for (refContent2 in refContentList) {
                refContent2.setRefReviewId(review.getReviewId())
                refContent2.updateOrReplace(db)
            }
        }
    }

    /**
     * Same precedence as likes: repostByForList first, then repostBy. Each fills its own factor
     * field with the user vids.
     */
    private fun updateRepostBy(reviewItem: ReviewItem, review: Review, reviewFactor: KVReviewRelatedFactor) {
        if (reviewItem.repostByForList != null) {
            review.setRepostBy(reviewItem.repostByForList)
            reviewFactor.repostByForList = review.getRepostBy().map { it.getUserVid() }.toMutableList()
        } else if (reviewItem.repostBy != null) {
            review.setRepostBy(reviewItem.repostBy)
            reviewFactor.repostBy = review.getRepostBy().map { it.getUserVid() }.toMutableList()
        }
    }
}
