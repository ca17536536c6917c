package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Each call goes through WRKotlinService.of, so instance reuse is decided there.
 */
fun bookReviewListService(): BookReviewListService = WRKotlinService.of(BookReviewListService::class.java)
