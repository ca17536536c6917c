/*
 * Returns the FeedBackService that WRKotlinService.of supplies for that class.
 */
package com.tencent.calvaza.feedback.model

import com.tencent.calvaza.network.WRKotlinService

fun feedBackService(): FeedBackService {
    return WRKotlinService.of(FeedBackService::class.java)
}
