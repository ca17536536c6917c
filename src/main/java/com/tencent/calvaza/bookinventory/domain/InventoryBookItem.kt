/*
 * Pairs a book with its inventory add item and its recommendation text.
 */
package com.tencent.calvaza.bookinventory.domain

import com.tencent.calvaza.model.customize.InventoryAddItem
import com.tencent.calvaza.model.domain.Book

class InventoryBookItem(val book: Book, val inventoryAddItem: InventoryAddItem, val recommend: String)
