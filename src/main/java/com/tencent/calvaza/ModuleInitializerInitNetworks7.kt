/*
 * Looks up a review's author through the SingleReviewService from WRKotlinService and returns that
 * author's userVid.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService

internal fun initReviewOwnerVid(reviewId: String): String? {
    // The ?. operator yields null when getReviewAuthor returns null, so callers must handle a
    // missing author.
    return WRKotlinService.of(SingleReviewService::class.java).getReviewAuthor(reviewId)?.userVid
}
