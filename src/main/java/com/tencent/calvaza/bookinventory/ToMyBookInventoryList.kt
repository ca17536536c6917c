/*
 * Wraps a BookInventoryList in a MyBookInventoryList; SyncBookInventoryListFunc applies it to
 * listType 1 responses.
 */
package com.tencent.calvaza.bookinventory

import com.tencent.calvaza.bookinventory.model.BookInventoryList
import com.tencent.calvaza.bookinventory.model.MyBookInventoryList

import rx.functions.Func1

internal object ToMyBookInventoryList : Func1<BookInventoryList, MyBookInventoryList> {
    override fun call(bookInventoryList: BookInventoryList): MyBookInventoryList {
        return MyBookInventoryList(bookInventoryList)
    }
}
