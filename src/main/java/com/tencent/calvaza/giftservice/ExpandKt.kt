/*
 * Provides a GiftService obtained from WRKotlinService.of for the GiftService class.
 */
package com.tencent.calvaza.giftservice

import com.tencent.calvaza.network.WRKotlinService

fun giftService(): GiftService {
    return WRKotlinService.of(GiftService::class.java)
}
