package com.tencent.calvaza.accountservice.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Every call asks WRKotlinService for the service; nothing is cached in this function.
 */
fun accountService(): AccountService {
    return WRKotlinService.of<AccountService>()
}
