/*
 * Handles a tap on a review in the recommendation list by logging the click first and then opening
 * the review's detail.
 */
package com.tencent.calvaza.reader.recommend

import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.model.domain.Review

internal class ReviewClick(
    val fragment: RecommendListFragment,
    val review: Review,
    val goToReviewDetail: (Review) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The log entry pairs book id and review id as key:value parts joined by &.
        BusLog.Recommend.click.report("book_id:${fragment.bookId}&review_id:${review.reviewId}")
        goToReviewDetail(review)
    }
}
