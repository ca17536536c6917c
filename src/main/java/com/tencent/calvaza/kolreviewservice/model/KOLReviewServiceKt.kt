/*
 * Exposes a top-level factory that returns the KOLReviewService instance obtained from
 * WRKotlinService.
 */
@file:JvmName("KOLReviewServiceKt")

package com.tencent.calvaza.kolreviewservice.model

import com.tencent.calvaza.network.WRKotlinService

fun KOLReviewService(): KOLReviewService {
    return WRKotlinService.of<KOLReviewService>()
}
