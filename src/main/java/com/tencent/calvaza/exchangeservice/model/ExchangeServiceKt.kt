/*
 * Obtains the ExchangeService instance from WRKotlinService's of factory, keyed by class.
 */
package com.tencent.calvaza.exchangeservice.model

import com.tencent.calvaza.network.WRKotlinService

fun exchangeService(): ExchangeService {
    return WRKotlinService.Companion.of<ExchangeService>(ExchangeService::class.java)
}
