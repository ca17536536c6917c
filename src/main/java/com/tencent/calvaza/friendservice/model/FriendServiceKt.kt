/*
 * Provides a FriendService obtained from WRKotlinService.of for the FriendService class.
 */
package com.tencent.calvaza.friendservice.model

import com.tencent.calvaza.network.WRKotlinService

fun friendService(): FriendService {
    return WRKotlinService.of(FriendService::class.java)
}
