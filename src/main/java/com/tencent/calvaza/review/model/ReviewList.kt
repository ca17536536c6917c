/*
 * Maps a server review list onto the local store as an IncrementalDataList of ReviewItem, with the
 * JSON key "reviews" bound to data. handleResponse first runs resetReviewListData when resetData
 * is set and then hands off to the base class. handleData saves the received items through
 * saveReviewList, and handleRemoved deletes removed reviews; both tag the work with the subclass's
 * getReviewListAttr(). Subclasses must supply that attr, and they may hook into each fetched
 * review (handleReviewSort) and into the end of a save (handleReviewComplete).
 */
package com.tencent.calvaza.review.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.DevRuntimeException

open class ReviewList() : IncrementalDataList<ReviewItem>() {

    /**
     * Taken at runtime, so logs carry the concrete subclass name.
     */
    protected val TAG: String = javaClass.simpleName

    @get:JSONField(name = "reviews")
    @set:JSONField(name = "reviews")
    override var data: List<ReviewItem>? = null

    override var updated: List<ReviewItem>? = null

    var columns: List<AudioColumn>? = null

    var atUsers: List<User>? = null

    var refUsers: List<User>? = null

    open var resetData = false // reset current review list before handling the response

    /**
     * saveReviewList sets this on the list it is given and never clears it.
     */
    var hasNewReviews = false

    /**
     * The base throws, so any subclass whose data or removals are handled must override this with
     * one of the attr bits below.
     */
    open fun getReviewListAttr(): Int {
        throw DevRuntimeException("should implement by subclass")
    }

    override fun handleData(db: SQLiteDatabase, data: List<ReviewItem>) {
        saveReviewList(data, getReviewListAttr(), this, db)
    }

    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
        // Raw removed ids go through Review.generateId, so the service receives the generated ids.
        val removedId = removed.map { Review.generateId(it) }
        (ServiceHolder.singleReviewService().deleteReviews(removedId, getReviewListAttr()))
        // Only the timeline-friend list logs removals; for example, three removed ids log
        // "ReviewList remove timeline friend : 3".
        if (getReviewListAttr() == REVIEW_ATTR_REVIEW_TYPE_TIMELINE_FRIEND) {
            ELog.log(3, TAG, "ReviewList remove timeline friend : ${removed.size}")
        }
    }

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        // The reset runs before super.handleResponse, so it happens before the base processing of
        // this response.
        if (resetData) resetReviewListData()
        return super.handleResponse(db)
    }

    /*
        this function aims to reset review list data, when resetData is true
     */
    open fun resetReviewListData() {

    }

    protected open fun handleReviewSort(db: SQLiteDatabase, review: Review, index: Int) {

    }

    protected open fun handleReviewComplete(db: SQLiteDatabase, reviews: List<ReviewItem>) {

    }

    /**
     * Returns true whenever reviews is non-empty, even if every item is skipped, and false for an
     * empty list.
     */
    open fun saveReviewList(reviews: List<ReviewItem>, reviewListAttr: Int, reviewList: ReviewList, db: SQLiteDatabase): Boolean {
        System.currentTimeMillis()
        var changed = false
        val reviewIdList = mutableListOf<String>()
        val bookIds = mutableSetOf<String>()
        val accountVid = AccountManager.instance.currentLoginAccountVid
        if (reviews.isNotEmpty()) changed = true
        for (i in reviews.indices) {
            val reviewItem = reviews[i]
            val itemReview = reviewItem.review
            // reviews loaded from the local store are neither sorted nor checked for new authors
            val review = if (itemReview == null) {
                try {
                    // A null result or any exception skips the item, so it is neither saved nor
                    // tagged with the attr.
                    ServiceHolder.singleReviewService().getReviewWithoutRelated(reviewItem.reviewId) ?: continue
                } catch (e: Exception) {
                    e.printStackTrace()
                    continue
                }
            } else {
                // The index is the position in the input list and also counts items that were
                // skipped.
                handleReviewSort(db, itemReview, i)
                // A review counts as new when it has an author who is not the logged-in account,
                // or when it has mpInfo; a review by the current user with no mpInfo does not
                // count.
                if ((itemReview.author != null && itemReview.author.userVid != accountVid) || itemReview.mpInfo != null) {
                    reviewList.hasNewReviews = true
                }
                itemReview
            }
            val reviewId = review.reviewId
            reviewIdList.add(reviewId)
            ServiceHolder.singleReviewItemSaveAction.saveSingleReview(reviewItem, review, db)
            val bookId = if (review.book != null) review.book.bookId else null
            // A null or empty bookId adds nothing; types 5, 14, 18 and 16 are exempt from the
            // error log.
            if (bookId?.isNotEmpty() == true) {
                bookIds.add(review.book.bookId)
            } else if (review.type != 5 && review.type != 14 && review.type != 18 && review.type != 16) {
                ELog.log(6, TAG, "Review with no book while saving review:" + review.reviewId)
            }
        }
        // Tagging is done once in bulk for the saved ids only.
        if (reviewIdList.size > 0) {
            (ServiceHolder.singleReviewService().setReviewListAttr(reviewIdList, reviewListAttr))
        }
        // Receives the whole input list, including any skipped items.
        handleReviewComplete(db, reviews)
        System.currentTimeMillis()
        return changed
    }

    /**
     * Copies paging and content state but leaves columns, atUsers, refUsers and resetData at their
     * defaults.
     */
    constructor(reviewList: ReviewList) : this() {
        hasNewReviews = reviewList.hasNewReviews
        listInfoId = reviewList.listInfoId
        synckey = reviewList.synckey
        isClearAll = reviewList.isClearAll
        hasMore = reviewList.hasMore
        totalCount = reviewList.totalCount
        data = reviewList.data
        removed = reviewList.removed
        updated = reviewList.updated
    }

    companion object {
        const val LIST_TYPE = 32505855

        /**
         * Each attr is a distinct single bit, from 0x1 up to 0x1000000.
         */
        const val REVIEW_ATTR_REVIEW_TYPE_BOOK = 0x1
        const val REVIEW_ATTR_REVIEW_TYPE_USER = 0x2
        const val REVIEW_ATTR_REVIEW_TYPE_TIMELINE_FRIEND = 0x4
        const val REVIEW_ATTR_REVIEW_TYPE_BOOK_FRIEND = 0x8
        const val REVIEW_ATTR_REVIEW_TYPE_BOOK_TOP = 0x10
        const val REVIEW_ATTR_REVIEW_TYPE_BOOK_WONDERFUL = 0x20
        const val REVIEW_ATTR_REVIEW_TYPE_TIMELINE_BOOK = 0x80
        const val REVIEW_ATTR_REVIEW_TYPE_USER_PROFILE = 0x40
        const val REVIEW_ATTR_REVIEW_TYPE_ARTICLE = 0x10000
        const val REVIEW_ATTR_REVIEW_TYPE_COLUMN = 0x8000
        const val REVIEW_ATTR_REVIEW_TYPE_COLUMN_FM = 0x4000
        const val REVIEW_ATTR_REVIEW_TYPE_WONDER = 0x1000000
        const val REVIEW_ATTR_REVIEW_TYPE_KOL = 0x80000
        const val REVIEW_ATTR_REVIEW_TYPE_KOL_CHAPTER = 0x100000
        const val REVIEW_ATTR_REVIEW_TYPE_CHAT_STORY = 0x40000
        const val REVIEW_ATTR_REVIEW_TYPE_STORY_FEED = 0x800000
        const val REVIEW_ATTR_REVIEW_TYPE_MP = 0x20000
        const val REVIEW_ATTR_REVIEW_TYPE_USER_BOOK = 0x100
        const val REVIEW_ATTR_REVIEW_TYPE_LECTURE = 0x1000
        const val REVIEW_ATTR_REVIEW_TYPE_LECTURE_TOP = 0x2000
        const val REVIEW_ATTR_REVIEW_TYPE_TOPIC = 0x200
        const val REVIEW_ATTR_REVIEW_TYPE_USER_PROFILE_XIANGFA = 0x400
        const val REVIEW_ATTR_REVIEW_TYPE_USER_PROFILE_SHUPING = 0x800
        const val REVIEW_ATTR_REVIEW_TYPE_BOOK_NEWSEST = 0x400000
        const val REVIEW_ATTR_REVIEW_TYPE_BOOK_CHAPTER_TOP = 0x200000
    }

}
