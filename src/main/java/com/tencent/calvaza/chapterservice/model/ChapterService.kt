package com.tencent.calvaza.chapterservice.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Returns what WRKotlinService.of gives for ChapterService; this function caches nothing itself.
 */
fun chapterService(): ChapterService = WRKotlinService.of(ChapterService::class.java)
