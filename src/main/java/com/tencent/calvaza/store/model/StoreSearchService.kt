package com.tencent.calvaza.store.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Obtained through WRKotlinService.of, as CategoryBookList does for StoreService.
 */
fun storeSearchService(): StoreSearchService {
    return WRKotlinService.of(StoreSearchService::class.java)
}
