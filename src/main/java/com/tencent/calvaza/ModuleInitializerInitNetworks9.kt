/*
 * Returns, unchanged, the Boolean from BlackListService.isBlackMeUserFromDB for the given vid,
 * obtained through WRKotlinService.
 */
package com.tencent.calvaza

import com.tencent.calvaza.blacklistservice.model.BlackListService
import com.tencent.calvaza.network.WRKotlinService

internal fun initInBlackListDB(vid: String): Boolean {
    return WRKotlinService.of(BlackListService::class.java).isBlackMeUserFromDB(vid)
}
