/*
 * Used in flatMap after the server sync: stores the server's total count on the fragment, then
 * replaces the sync result with a fresh filtered read from the database.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.bookinventory.domain.SynBookInventoryListResult
import com.tencent.calvaza.model.customizeDomain.BookInventory

import rx.Observable
import rx.functions.Func1

internal class BookInventoryTotalUpdater(val dataSource: BookInventoryDataSource)
    : Func1<SynBookInventoryListResult, Observable<List<BookInventory>>> {
    override fun call(synBookInventoryListResult: SynBookInventoryListResult): Observable<List<BookInventory>> {
        // BookInventoryCountMapper runs later and may overwrite this value.
        dataSource.profileFragment.mBookInventoryTotalCount = synBookInventoryListResult.totalCount
        return dataSource.getDataFromDB()
    }
}
