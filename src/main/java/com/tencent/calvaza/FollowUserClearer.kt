/*
 * Clears the follow record for a type and uservid pair by calling FollowService.clearFollowUser
 * from WRKotlinService.
 */
package com.tencent.calvaza

import com.tencent.calvaza.followservice.model.FollowService
import com.tencent.calvaza.network.WRKotlinService

object FollowUserClearer : (Int, String) -> Unit {
    override fun invoke(type: Int, uservid: String) {
        WRKotlinService.of(FollowService::class.java).clearFollowUser(type, uservid)
    }
}
