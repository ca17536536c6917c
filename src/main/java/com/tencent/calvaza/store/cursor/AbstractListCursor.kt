/*
 * Keeps a database Cursor and a can-load-more flag, with subclasses supplying both queries.
 * refresh swaps them in asynchronously: the cursor query runs on a background scheduler and the
 * swap happens on the main thread. refreshSync does the same swap on the calling thread. After
 * close, count reads 0 until the next refresh.
 */
package com.tencent.calvaza.store.cursor

import android.database.Cursor
import android.util.Log
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import java.io.Closeable
import moai.storage.Convertable
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

abstract class AbstractListCursor<T : Convertable> : IListCursor<T>, Closeable {
    protected var cursor: Cursor? = null
    protected val TAG = javaClass.simpleName
    private var canLoadMore = false


    override fun canLoadMore(): Boolean {
        return canLoadMore
    }

    override fun close() {
        cursor?.close()
        cursor = null
    }

    override val count: Int
        get() = cursor?.count ?: 0

    override fun refresh(): Observable<Boolean> {
        // Cleared up front so callers see no further pages until the new flag arrives.
        canLoadMore = false
        // Zip waits for both queries; if either fails, the error is logged, the stream completes
        // with no value, and the old cursor stays in place.
        return Observable.zip(Observable.fromCallable {
            val cursor = queryCursor()
            // Force the query to run on the background thread
            cursor.count
            cursor
        }.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()),
                Observable.fromCallable { queryCanLoadMore() }.observeOn(AndroidSchedulers.mainThread()),
                { newCursor, canLoadMore ->
                    cursor?.close()
                    this@AbstractListCursor.cursor = newCursor
                    this@AbstractListCursor.canLoadMore = canLoadMore
                    return@zip true
                })
                .doOnError { throwable -> WRLog.log(Log.ERROR, TAG, "refresh err", throwable) }
                .onErrorResumeNext(Observable.empty())
    }

    fun refreshSync() {
        cursor?.run {
            val oldCursor = this
            // The new cursor is opened before the old one is closed, so a throwing query leaves
            // the previous cursor usable.
            cursor = queryCursor()
            oldCursor.close()
        } ?: let {
            cursor = queryCursor()
        }
        canLoadMore = queryCanLoadMore()
    }

    protected abstract fun queryCursor(): Cursor

    protected abstract fun queryCanLoadMore(): Boolean

}
