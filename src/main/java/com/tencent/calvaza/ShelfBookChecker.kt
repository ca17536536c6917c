/*
 * Checks whether a book is on the user's shelf by asking the ShelfService obtained from
 * WRKotlinService about this id.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.shelfservice.model.ShelfService
import kotlin.jvm.functions.Function1

object ShelfBookChecker : Function1<String, Boolean> {
    override fun invoke(bookId: String): Boolean {
        return WRKotlinService.of(ShelfService::class.java).isBookInMyShelf(bookId)
    }
}
