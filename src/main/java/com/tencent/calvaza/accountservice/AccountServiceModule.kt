/*
 * Sets up the account service by storing three host-supplied callbacks on AccountService: one for
 * config sync, one for user lookup by vid and one for the device id.
 */
package com.tencent.calvaza.accountservice

import com.tencent.calvaza.accountservice.domain.Configure
import com.tencent.calvaza.accountservice.model.AccountService
import com.tencent.calvaza.model.domain.User

object AccountServiceModule {
    /**
     * Each call overwrites all three callbacks, so the callbacks from the most recent init are the
     * ones kept.
     */
    fun init(
        onSyncConfig: (config: Configure) -> Unit,
        getUser: (vid: String) -> User?,
        getDeviceId: () -> String
    ) {
        AccountService.onSyncConfig = onSyncConfig
        AccountService.getUser = getUser
        AccountService.getDeviceId = getDeviceId
    }
}
