package com.tencent.weread.feedback.model

import com.tencent.weread.network.WRKotlinService

/**
 * Returns the FeedBackService instance that WRKotlinService provides.
 */
fun feedBackService(): FeedBackService {
    return WRKotlinService.of(FeedBackService::class.java)
}
