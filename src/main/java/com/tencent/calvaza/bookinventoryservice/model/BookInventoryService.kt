package com.tencent.calvaza.bookinventoryservice.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Gets the service through WRKotlinService.of instead of constructing it.
 */
fun bookInventoryService(): BookInventoryService = WRKotlinService.of(BookInventoryService::class.java)
