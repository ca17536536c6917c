package com.tencent.calvaza.shelfservice.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Resolves ShelfService through WRKotlinService instead of constructing it here.
 */
fun shelfService(): ShelfService = WRKotlinService.of(ShelfService::class.java)
