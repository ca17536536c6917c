/*
 * Loads a simplified BookInventory for a detail fragment's mBookInventoryId through
 * BookInventoryService, wrapped in an Observable so the request runs only when it is subscribed.
 */
package com.tencent.calvaza.bookinventory.fragment

import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.rxutilies.WRDataFuture

import rx.Observable

class SimpleBookInventoryFuture(private val fragment: BookInventoryDetailFragment) : WRDataFuture<BookInventory>() {
    override fun init(): Observable<BookInventory> {
        // fromCallable defers the service call until subscription, so nothing is fetched when init
        // is called.
        return Observable.fromCallable<BookInventory> { loadSimpleBookInventory(fragment) }
    }

    companion object {

        /**
         * Reads fragment.mBookInventoryId when the call runs, not when the future is constructed.
         */
        private fun loadSimpleBookInventory(fragment: BookInventoryDetailFragment): BookInventory? {
            return WRKotlinService.of(BookInventoryService::class.java)
                    .getSimpleBookInventory(fragment.mBookInventoryId)
        }
    }

}
