/*
 * Wraps a BookInventoryList in a CollectBookInventoryList; SyncBookInventoryListFunc applies it to
 * listType 3 responses.
 */
package com.tencent.calvaza.bookinventory

import com.tencent.calvaza.bookinventory.model.BookInventoryList
import com.tencent.calvaza.bookinventory.model.CollectBookInventoryList

import rx.functions.Func1

internal object ToCollectBookInventoryList : Func1<BookInventoryList, CollectBookInventoryList> {
    override fun call(bookInventoryList: BookInventoryList): CollectBookInventoryList {
        return CollectBookInventoryList(bookInventoryList)
    }
}
