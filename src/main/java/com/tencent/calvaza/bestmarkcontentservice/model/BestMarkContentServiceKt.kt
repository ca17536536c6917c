/*
 * Returns the BestMarkContentService instance obtained from WRKotlinService.of.
 */
package com.tencent.calvaza.bestmarkcontentservice.model

import com.tencent.calvaza.network.WRKotlinService

fun bestMarkContentService(): BestMarkContentService = WRKotlinService.of(BestMarkContentService::class.java)
