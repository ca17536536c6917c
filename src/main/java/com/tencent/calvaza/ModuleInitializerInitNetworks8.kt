/*
 * Asks the BookInventoryService from WRKotlinService for the author vid of a book inventory id and
 * returns it unchanged, possibly null.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.network.WRKotlinService

internal fun initBookInventoryOwnerVid(bookInventoryId: String): String? {
    return WRKotlinService.of(BookInventoryService::class.java).getBookInventoryAuthorVid(bookInventoryId)
}
