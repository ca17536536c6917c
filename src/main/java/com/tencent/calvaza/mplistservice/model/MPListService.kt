package com.tencent.calvaza.mplistservice.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Shorthand for the shared service lookup; holds no state of its own.
 */
fun mpListService(): MPListService {
    return WRKotlinService.of(MPListService::class.java)
}
