/*
 * Reads a paged response of story feed reviews with feed metas that line up with them by position,
 * and stores it. handleResponse runs inside one non-exclusive transaction: it writes the metas
 * first and then runs the inherited handling, and the overrides here choose what that handling
 * stores. Reviews are saved with a fixed tag, updated items and list info are not stored, and any
 * exception is logged, rethrown and rolled back.
 */
package com.tencent.calvaza.home.storyFeed.model

import android.util.Log
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.StoryFeedMeta
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.SingleReviewItemSaveAction
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewContent
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.util.WRLog

open class StoryReviewAndMetaList : IncrementalDataList<ReviewItem>(), SingleReviewItemSaveAction {

    private val TAG = StoryReviewAndMetaList::class.java.simpleName

    /**
     * The list is read from and written to the JSON key reviews rather than data.
     */
    @set:JSONField(name = "reviews")
    @get:JSONField(name = "reviews")
    override var data: List<ReviewItem>? = null

    override var updated: List<ReviewItem>? = null

    var metas: List<StoryFeedMeta>? = null

    var kkOffset: Long = 0

    var kkSearchId = ""

    var kkExpand = ""

    override fun handleData(db: SQLiteDatabase, data: List<ReviewItem>) {
        // Every review list here is saved with the fixed tag 8388608, which saveReviewList passes
        // on to setReviewListAttr.
        saveReviewList(data, 8388608, db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // do nothing
    }

    /**
     * Updated items are never stored, and the method always returns false.
     */
    override fun handleUpdated(db: SQLiteDatabase, updated: List<ReviewItem>): Boolean = false

    protected open fun handleMeta(db: SQLiteDatabase) {
        // Metas pair with reviews by index: the meta at index i takes the reviewId of data[i] and
        // is then written with updateOrReplace.
        metas?.forEachIndexed { index, storyFeedMeta ->
            data?.get(index)?.let {
                storyFeedMeta.reviewId = it.reviewId
                storyFeedMeta.updateOrReplace(db)
            }
        }
    }

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        // Meta writes and the inherited handling commit or roll back together.
        db.beginTransactionNonExclusive()
        try {
            handleMeta(db)
            val result = super.handleResponse(db)
            // This is set only after both steps succeed. Otherwise endTransaction in finally rolls
            // everything back.
            db.setTransactionSuccessful()
            return result
        } catch (e: Exception) {
            WRLog.assertLog(TAG, "handleResponse fail", e)
            throw e
        } finally {
            db.endTransaction()
        }
    }

    protected open fun saveReviewList(
        reviews: List<ReviewItem>,
        tag: Int,
        db: SQLiteDatabase
    ) {
        val reviewIdList = mutableListOf<String>()
        for (reviewItem in reviews) {
            // With no embedded review, the item is fetched with getReviewWithoutRelated and copied
            // into a new ReviewContent. If that returns null too, the item is skipped and is
            // neither saved nor tagged.
            val review = reviewItem.review ?: run {
                val otherReview = WRKotlinService.of(SingleReviewService::class.java).getReviewWithoutRelated(reviewItem.reviewId)

                if (otherReview != null) {
                    ReviewContent().apply {
                        cloneFrom(otherReview)
                    }
                } else {
                    null
                }
            } ?: continue

            reviewIdList.add(review.reviewId)

            review.rnInfo?.let {
                // A non-blank rnInfo.bin is cleared before saving, so that content is not stored.
                if (it.bin.isNotBlank()) {
                    it.bin = ""
                }
            }

            saveSingleReview(reviewItem, review, db)
            // Types 5, 14, 16 and 18 skip this check. For any other type a missing bookId is
            // logged as an error, but the review has already been saved.
            if (review.book?.bookId == null && review.type != 5 && review.type != 14 && review.type != 18 && review.type != 16) {
                WRLog.log(Log.ERROR, TAG, "Review with no book while saving review:" + review.reviewId)
            }
        }

        // One batch call tags all saved ids, and it is skipped when none were saved.
        if (reviewIdList.size > 0) {
            WRKotlinService.of(SingleReviewService::class.java).setReviewListAttr(reviewIdList, tag)
        }
    }
}
