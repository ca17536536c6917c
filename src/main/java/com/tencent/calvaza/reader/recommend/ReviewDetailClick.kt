/*
 * Turns a review and a navigation callback into a no-argument action that opens the detail without
 * logging.
 */
package com.tencent.calvaza.reader.recommend

import com.tencent.calvaza.model.domain.Review

internal class ReviewDetailClick(
    val goToReviewDetail: (Review) -> Unit,
    val review: Review,
) : () -> Unit {
    override fun invoke() = goToReviewDetail(review)
}
