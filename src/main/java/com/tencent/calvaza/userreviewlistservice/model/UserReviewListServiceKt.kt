/*
 * Shortcut returning the UserReviewListService instance obtained from WRKotlinService.of.
 */
package com.tencent.calvaza.userreviewlistservice.model

import com.tencent.calvaza.network.WRKotlinService

inline fun userReviewListService(): UserReviewListService {
    return WRKotlinService.of(UserReviewListService::class.java)
}
