/*
 * Produces the list info id for the shelf list through ShelfList.
 */
package com.tencent.calvaza

import com.tencent.calvaza.shelfservice.model.ShelfList

object ShelfListInfoIdProvider : () -> String {
    override fun invoke(): String = ShelfList.generateListInfoId()
}
