package com.tencent.calvaza.readingstatservice.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Shorthand that gets ReadingStatService through WRKotlinService.of.
 */
inline fun readingStatService() =
        WRKotlinService.of(ReadingStatService::class.java)
