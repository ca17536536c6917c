package com.tencent.calvaza.review

import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.ReviewWithExtra

object ReviewHelper {
    private const val REVIEW_MEMBERSHIP = 4096
    /** payType bit of a limited-time-free review (as LectureReviewHelper.REVIEW_LIMIT_FREE). */
    private const val REVIEW_LIMIT_FREE = 64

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

    /**
     * A review written on this device and not yet synced: its id is still the local one made by
     * OfflineDomain.generateLocalId("Review"), which the review service tells apart by that prefix.
     */
    fun isLocalReview(review: Review?): Boolean = review?.reviewId?.startsWith("Review") == true

    /**
     * A review sold on its own: a lecture review (type 15) that carries pay info. Whether it is
     * paid, free or sold out is told by the other checks.
     */
    fun isSellReview(review: Review?): Boolean = review != null && review.type == 15 && review.payInfo != null

    fun isSoldOut(review: Review?): Boolean = (review?.payInfo?.isSoldout) == true

    /**
     * Tests bit 4096 of payType; a null review or payInfo gives false.
     */
    fun isSupportMemberShip(review: Review?) : Boolean
        = ((review?.payInfo?.payType ?: 0) and REVIEW_MEMBERSHIP) > 0

    /** The review's price in fen (payInfo.price); no review or payInfo gives 0. */
    fun getReviewPrice(review: Review?): Int = review?.payInfo?.price ?: 0

    /** The payType bits sent with a purchase; no review or payInfo gives 0. */
    fun getReviewPayType(review: Review?): Int = review?.payInfo?.payType ?: 0

    /** Free means a pay info with price 0; a review without pay info is not taken as free. */
    fun isFreeReview(review: Review?): Boolean = review?.payInfo?.let { it.price == 0 } == true

    /** Tests the limited-free bit 64 of payType; a null review or payInfo gives false. */
    fun isLimitFreeReview(review: Review?): Boolean = (getReviewPayType(review) and REVIEW_LIMIT_FREE) > 0

    fun isPaid(review: Review?): Boolean = review?.payInfo?.isPaid == true

    /** A lecture of a book's paid-lecture list is paid when its paid flag is 1. */
    fun isLecturePaid(lecture: com.tencent.calvaza.model.domain.PayLecture?): Boolean = lecture?.paid == 1

    /** Free means a sent price of 0 (an unknown price, -1, is not free). */
    fun isFreeLecture(lecture: com.tencent.calvaza.model.domain.PayLecture?): Boolean = lecture?.price == 0

    /** Tests the limited-free bit 64 of the lecture's payType. */
    fun isLimitFreeLecture(lecture: com.tencent.calvaza.model.domain.PayLecture?): Boolean =
            ((lecture?.payType ?: 0) and REVIEW_LIMIT_FREE) > 0

    /** Neither free nor paid: the player has to switch away from it (sold-out not considered). */
    /**
     * A comic review (漫画笔记): written on a comic book; type 4 (a rating) does not count, even on
     * a comic book.
     */
    fun isComicReview(review: Review?): Boolean =
            review?.book != null && com.tencent.calvaza.book.BookHelper.isComicBook(review.book) && review.type != 4

    fun isNeedSwitchAudioReview(review: Review?): Boolean = !isFreeReview(review) && !isPaid(review)
}
