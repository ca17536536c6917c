/*
 * Saves one review item together with its resolved Review into the given database; isDetail
 * defaults to false.
 */
package com.tencent.calvaza.review.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.model.domain.Review

interface SingleReviewItemSaveActionInterface {
    fun saveSingleReview(reviewItem: ReviewItem, review: Review, db: SQLiteDatabase, isDetail: Boolean = false)
}
