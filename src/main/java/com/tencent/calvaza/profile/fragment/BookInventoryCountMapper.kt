/*
 * Sets the fragment's total inventory count to the size of the loaded list when the profile
 * belongs to the signed-in account, and passes the list through unchanged.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.customizeDomain.BookInventory

import rx.functions.Func1

internal class BookInventoryCountMapper(val dataSource: BookInventoryDataSource)
    : Func1<List<BookInventory>, List<BookInventory>> {
    override fun call(bookInventories: List<BookInventory>): List<BookInventory> {
        // For other users, the total stored earlier by BookInventoryTotalUpdater stays in place.
        if (AccountManager.getInstance().isMySelf(dataSource.profileFragment.mUser)) {
            dataSource.profileFragment.mBookInventoryTotalCount = bookInventories.size
        }
        return bookInventories
    }
}
