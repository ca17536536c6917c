/*
 * Supplies the inventory list shown on a profile. sync runs the server sync, and
 * BookInventoryTotalUpdater turns its result into a total count and a fresh database read.
 * BookInventoryCountMapper may then replace that count with the list size, and
 * BookInventorySyncSubscriber copies the list into data. Every database read first passes through
 * CollectedInventoryFilter.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.bookinventory.BookInventoryService
import com.tencent.calvaza.model.customizeDomain.BookInventory
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.profile.model.ProfileDataSource

import rx.Observable

class BookInventoryDataSource(val profileFragment: ProfileFragment, dataSource: List<BookInventory>?) : ProfileDataSource<List<BookInventory>>(dataSource) {

    /**
     * Replaces the contents in place, so data must hold a mutable list; a null or empty input, or
     * null data, leaves it as is.
     */
    internal fun setBookInventoryList(bookInventoryList: List<BookInventory>?) {
        if (!bookInventoryList.isNullOrEmpty()) {
            (data as MutableList<BookInventory>?)?.clear()
            (data as MutableList<BookInventory>?)?.addAll(bookInventoryList)
        }
    }

    override fun getDataFromDB(): Observable<List<BookInventory>> {
        return WRKotlinService.of<BookInventoryService>()
                .getBookInventoryList(profileFragment.mUser.userVid, 1)
                .map(CollectedInventoryFilter)
    }

    override fun isEmpty(): Boolean {
        val isEmpty = data?.isEmpty()
        // Null data counts as empty.
        return isEmpty == null || isEmpty == true
    }

    override fun refreshDataFromFuture() {
        val bookInventoryList = dataFuture?.get()
        setBookInventoryList(bookInventoryList)
        isLoaded = true
    }

    /**
     * Example: the server reports a total of 10 and the database returns 4 items, one of them
     * collected. The filter leaves 3; on one's own profile the count becomes 3, otherwise it stays
     * 10.
     */
    override fun sync() {
        profileFragment.bindObservable(WRKotlinService.of<BookInventoryService>()
                .syncBookInventoryList(profileFragment.mUser.userVid, 1, 4)
                .flatMap(BookInventoryTotalUpdater(this))
                .map(BookInventoryCountMapper(this)),
                BookInventorySyncSubscriber(this))
    }
}
