/*
 * Syncs one user's book inventory list of a given listType from a synckey. It fetches the list
 * through the service and wraps it for listTypes 1 and 3. On a usable response it replaces the
 * local copy of that list and reports the total count. Request errors become an empty stream, so
 * no SynBookInventoryListResult is emitted. Built by syncBookInventoryListFlatMap for a flatMap
 * from synckey.
 */
package com.tencent.calvaza.bookinventory

import com.tencent.calvaza.bookinventory.domain.SynBookInventoryListResult
import com.tencent.calvaza.bookinventory.model.BookInventoryList

import rx.Observable
import rx.functions.Func1

internal class SyncBookInventoryListFunc(private val service: BookInventoryService,
                                         private val count: Int, private val isMyself: Boolean,
                                         private val userVid: String, private val listType: Int)
    : Func1<Long, Observable<SynBookInventoryListResult>> {

    override fun call(synckey: Long): Observable<SynBookInventoryListResult> {
        // count is sent only for other users' lists, and only when it is positive.
        var observable: Observable<BookInventoryList> = if (count > 0 && !isMyself) {
            service.GetBookInventoryList(userVid, listType, synckey, count)
        } else {
            service.GetBookInventoryList(userVid, listType, synckey)
        }
        when (listType) {
            1 -> observable = observable.map<BookInventoryList>(ToMyBookInventoryList)
            3 -> observable = observable.map<BookInventoryList>(ToCollectBookInventoryList)
        }

        val observableBL = observable.onErrorResumeNext(Observable.empty())

        return observableBL.map { result ->
            val castedResult: BookInventoryList? = result
            val db = service.writableDatabase
            val res = SynBookInventoryListResult()
            // A null result, or empty content together with null or empty data, reports isUpdated
            // false and leaves the database alone.
            if (castedResult == null || castedResult.isContentEmpty() && castedResult.data.isNullOrEmpty()) {
                res.isUpdated = false
                res
            } else if (isMyself && synckey != service.getInventorySyncKey(listType)) {
                res.totalCount = castedResult.totalCount
                res.isUpdated = true
                res
            } else {
                val data = castedResult.data

                //查询本地的书单列表
                val localList = if (isMyself)
                    service.sqlGetBookInventoryList(null, listType)
                else
                    service.sqlGetBookInventoryList(userVid, listType)

                if (data != null) {
                    data.isEmpty()
                }
                //移除本地所有书单
                for (bookInventory in localList) {
                    service.deleteLocalBookInventory(bookInventory)
                }

                //更新本地列表数据缓存
                castedResult.handleResponse(db)

                if (isMyself && data != null) {
                    for (bookInventoryContent in data) {
                        // 自己的书单列表更新同步类型
                        when (listType) {
                            1 -> service.sqlUpdateBookInventoryType(1, bookInventoryContent.id)
                            3 -> service.sqlUpdateBookInventoryType(4, bookInventoryContent.id)
                        }
                    }
                }

                res.totalCount = castedResult.totalCount
                res.isUpdated = true
                res
            }
        }
    }
}

/** The synckey-to-sync step of BookInventoryService.syncBookInventoryList; [count] limits other users' lists. */
internal fun syncBookInventoryListFlatMap(service: BookInventoryService, count: Int, isMyself: Boolean,
                                          userVid: String, listType: Int): Func1<Long, Observable<SynBookInventoryListResult>> =
        SyncBookInventoryListFunc(service, count, isMyself, userVid, listType)
