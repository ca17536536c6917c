/*
 * Supplies the account service through a no-argument function, looking it up by class with
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.accountservice.model.AccountService
import com.tencent.calvaza.accountservice.model.AccountServiceInterface
import com.tencent.calvaza.network.WRKotlinService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder3 : Lambda<AccountServiceInterface>(0), Function0<AccountServiceInterface> {
    override fun invoke(): AccountServiceInterface {
        // The cast to AccountService throws if the returned object is not that type.
        return WRKotlinService.of<AccountService>(AccountService::class.java) as AccountService
    }
}
