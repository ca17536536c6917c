/*
 * Accessor for the SingleReviewService instance from WRKotlinService.of, exposed to Java as
 * SingleReviewServiceKt.
 */
@file:JvmName("SingleReviewServiceKt")

package com.tencent.calvaza.singlereviewservice.model

import com.tencent.calvaza.network.WRKotlinService

fun singleReviewService(): SingleReviewService = WRKotlinService.of(SingleReviewService::class.java)
