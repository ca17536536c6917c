/*
 * Ends the inventory sync chain: each emitted list is copied into the data source, and completion
 * or an error is reported to the fragment with its mBookInventoryDataSource field.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.model.customizeDomain.BookInventory

import rx.Subscriber

class BookInventorySyncSubscriber(val dataSource: BookInventoryDataSource)
    : Subscriber<List<BookInventory>>() {
    override fun onCompleted() {
        dataSource.profileFragment.onSynFinished(dataSource.profileFragment.mBookInventoryDataSource)
    }

    override fun onError(throwable: Throwable) {
        dataSource.profileFragment.onSynFinished(dataSource.profileFragment.mBookInventoryDataSource, throwable)
    }

    /**
     * An empty list keeps the previous inventory, because setBookInventoryList skips it.
     */
    override fun onNext(bookInventories: List<BookInventory>) {
        dataSource.setBookInventoryList(bookInventories)
    }
}
