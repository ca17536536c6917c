/*
 * Adds toBookInventory, which creates a new BookInventory and fills it from the receiver through
 * convertFrom.
 */
@file:JvmName("BookInventoryKt")

package com.tencent.calvaza.model.customizeDomain

import com.tencent.calvaza.model.domain.BookInventoryContent

public fun BookInventoryContent.toBookInventory(): BookInventory = BookInventory().apply { convertFrom(this@toBookInventory) }
