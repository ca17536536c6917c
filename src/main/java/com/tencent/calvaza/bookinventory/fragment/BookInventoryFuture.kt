/*
 * Loads one book inventory for the detail fragment through BookInventoryService, lazily: init
 * wraps the service call in Observable.fromCallable, so the request runs on subscription and reads
 * the fragment's mBookInventoryId at that moment, not at construction.
 */
package com.tencent.calvaza.bookinventory.fragment

import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.rxutilies.WRDataFuture
import rx.Observable

class BookInventoryFuture(private val fragment: BookInventoryDetailFragment) : WRDataFuture<BookInventory>() {

    private fun loadBookInventory(): BookInventory? {
        val service = WRKotlinService.of(BookInventoryService::class.java)
        return service.getBookInventory(fragment.mBookInventoryId)
    }

    override fun init(): Observable<BookInventory> {
        return Observable.fromCallable { loadBookInventory() }
    }
}
