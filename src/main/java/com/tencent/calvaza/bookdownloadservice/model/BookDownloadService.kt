package com.tencent.calvaza.bookdownloadservice.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Returns the BookDownloadService implementation that WRKotlinService supplies for this interface.
 */
fun bookDownloadService(): BookDownloadService {
    return WRKotlinService.of(BookDownloadService::class.java)
}
