/*
 * Applied with map to every inventory list read from the database; a list with no collected items
 * comes back unchanged.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.model.customizeDomain.BookInventory

import rx.functions.Func1

// Drops the first collected inventory from the list.
internal object CollectedInventoryFilter: Func1<List<BookInventory>, List<BookInventory>> {
    override fun call(bookInventories: List<BookInventory>): List<BookInventory> {
        bookInventories.forEach {
            if(it.isCollected) {
                (bookInventories as MutableList<BookInventory>).remove(it)
                return bookInventories
            }
        }
        return bookInventories
    }
}
