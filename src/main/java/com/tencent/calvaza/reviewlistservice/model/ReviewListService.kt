/*
 * Returns the ReviewListService instance that WRKotlinService.of builds for that interface class.
 */
package com.tencent.calvaza.reviewlistservice.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService

fun reviewListService(): ReviewListService {
    return WRKotlinService.of(ReviewListService::class.java)
}
