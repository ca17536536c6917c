/*
 * Builds a new BookInventory from a BookInventoryContent; the fresh instance has no mask bits set,
 * as convertFrom requires.
 */
package com.tencent.calvaza.model.customize

import com.tencent.calvaza.model.domain.BookInventoryContent

fun BookInventoryContent.toBookInventory(): BookInventory {
    return BookInventory().apply {
        convertFrom(this@toBookInventory)
    }
}
