/*
 * Saves a BookExtra through BookService, as a function that takes it and returns nothing.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.shelfservice.model.ShelfService

object ModuleInitializerInitUserService3 : (String, String, Int) -> ShelfItem? {
    override fun invoke(vid: String, bookId: String, listType: Int): ShelfItem? = WRKotlinService.of(ShelfService::class.java).getShelfItem(vid, bookId, listType)
}
