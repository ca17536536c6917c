/*
 * Answers whether the given vid is blocked by delegating to the service's database lookup,
 * isBlackUserFromDB.
 */
package com.tencent.calvaza

import com.tencent.calvaza.blacklistservice.model.BlackListService
import com.tencent.calvaza.network.WRKotlinService

object BlackUserChecker: (String) -> Boolean {
    override fun invoke(vid: String): Boolean {
        return WRKotlinService.of(BlackListService::class.java).isBlackUserFromDB(vid)
    }
}
