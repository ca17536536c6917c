package com.tencent.weread.reviewlistservice.model

import com.tencent.weread.network.WRKotlinService

fun reviewListService(): ReviewListService {
    // Obtained through WRKotlinService rather than constructed directly.
    return WRKotlinService.of(ReviewListService::class.java)
}
