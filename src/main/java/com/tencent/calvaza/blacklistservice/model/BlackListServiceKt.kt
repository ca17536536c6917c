/*
 * Returns the BlackListService built by WRKotlinService.of for this class.
 */
package com.tencent.calvaza.blacklistservice.model

import com.tencent.calvaza.network.WRKotlinService

fun blackListService(): BlackListService {
    return WRKotlinService.of(BlackListService::class.java)
}
