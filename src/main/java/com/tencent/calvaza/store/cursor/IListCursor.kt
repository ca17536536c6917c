/*
 * Read-only list view that a cursor backs and that can be refreshed.
 */
package com.tencent.calvaza.store.cursor

import rx.Observable

interface IListCursor<T> {
    fun getItem(idx: Int): T?
    fun refresh(): Observable<Boolean>
    fun close()
    val count: Int
    fun canLoadMore(): Boolean
}
