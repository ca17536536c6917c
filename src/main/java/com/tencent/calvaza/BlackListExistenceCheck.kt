/*
 * Reports whether any block relation exists. The || short-circuits, so the black-user query runs
 * only when the black-me query returns false.
 */
package com.tencent.calvaza

import com.tencent.calvaza.blacklistservice.model.BlackListService
import com.tencent.calvaza.network.WRKotlinService

object BlackListExistenceCheck: () -> Boolean {
    override fun invoke(): Boolean {
        return WRKotlinService.of(BlackListService::class.java).isExistBlackMeUser() ||
                WRKotlinService.of(BlackListService::class.java).isExistBlackUser()
    }
}
