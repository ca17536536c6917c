package com.tencent.calvaza.review

import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.ReviewWithExtra

object ReviewHelper {
    private const val REVIEW_MEMBERSHIP = 4096

    fun createUploadBookChapterFakeReview(book: String, chapterUid: Int): ChapterFakeReview {
        val review = ChapterFakeReview()
        review.bookId = book
        // The id is built from book and chapter: book "b1", chapter 7 gives "BC_b1_7".
        review.reviewId = "BC_${book}_$chapterUid"
        review.chapterUid = chapterUid
        review.likesCount = 0
        review.shareCount = 0
        review.isLike = false
        review.type = 21
        return review
    }

    /**
     * 一个公开笔记或者划线不能被转发的情况
     *
     * @param review 公开笔记或者划线
     * @return true - 不能被转发, false - 可以转发
     */
    fun isReviewCanNotSendWithRepost(review: ReviewWithExtra?): Boolean {
        // True if any holds: sold-out type-15 referenced review, sold-out type-15 review,
        // friendship, private, or type 3. Null gives false.
        return review != null && ((review.refReview != null && review.refReview!!.type == 15
                && review.refReview!!.payInfo != null && review.refReview!!.payInfo.isSoldout)
                || (review.type == 15 && review.payInfo!!.isSoldout)
                || review.friendship
                || review.isPrivate
                || 3 == review.type)
    }

    fun isSoldOut(review: Review?): Boolean = (review?.payInfo?.isSoldout) == true

    /**
     * Tests bit 4096 of payType; a null review or payInfo gives false.
     */
    fun isSupportMemberShip(review: Review?) : Boolean
        = ((review?.payInfo?.payType ?: 0) and REVIEW_MEMBERSHIP) > 0
}
