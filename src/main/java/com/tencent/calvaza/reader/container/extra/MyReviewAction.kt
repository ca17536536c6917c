/*
 * Hooks for the user's own reviews by chapter and page. By default each method does nothing or
 * returns null, and editReview never invokes any of its callbacks.
 */
package com.tencent.calvaza.reader.container.extra

import androidx.lifecycle.LiveData
import com.tencent.calvaza.review.domain.RangedReview
import com.tencent.calvaza.review.model.ReviewWithExtra

interface MyReviewAction {

    fun setDirty() {}

    fun notifyPageChanged() {}

    fun editReview(reviewId: String, canOffline: Boolean, editAction: (reviewWithExtra: ReviewWithExtra) -> Unit, localSuccAction: () -> Unit, succAction: () -> Unit, failAction: (err: Throwable) -> Unit) {}

    fun getChapterReviews(chapterUid: Int): LiveData<List<RangedReview>>? {
        return null
    }

    fun refreshReview(chapterUid: Int) {}

    fun refreshChapterData(chapterUid: Int) {}

    fun getPageChapterReview(chapterUid: Int, pageNum: Int): LiveData<List<ReviewUIData>>? {
        return null
    }
}
