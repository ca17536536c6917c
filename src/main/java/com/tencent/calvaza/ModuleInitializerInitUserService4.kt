/*
 * Looks up one shelf item through ShelfService by user vid, book id and list type, and a null from
 * ShelfService reaches the caller unchanged.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.shelfservice.model.ShelfService

object ModuleInitializerInitUserService4 : (ShelfItem) -> Unit {
    override fun invoke(shelfItem: ShelfItem) {
        WRKotlinService.of(ShelfService::class.java).saveShelfItem(shelfItem)
    }
}
