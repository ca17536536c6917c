/*
 * Lets every BookInventory through, since call returns true for any input.
 */
package com.tencent.calvaza.bookinventory

import com.tencent.calvaza.model.customizeDomain.BookInventory

import rx.functions.Func1

internal object DeleteBookInventoryFilter : Func1<BookInventory, Boolean> {
    override fun call(bookInventory: BookInventory): Boolean {
        return true
    }
}
