/*
 * Holds one snapshot of a paged list and extends it in place by fetching further pages. loadMore
 * asks the LoadMoreHandler for an observable and runs it on the background scheduler. Back on the
 * main thread, the handler appends the page into the backing list and decides hasMore, and then
 * the weakly held UICallback is notified. isLoadMore blocks overlapping requests, and destroy
 * cancels a pending request and drops the callback.
 */
package com.tencent.calvaza.ui.livedata

import com.tencent.calvaza.scheduler.WRSchedulers
import java.lang.ref.WeakReference
import org.jetbrains.anko.AnkoLogger
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ListResult<T> internal constructor(initData: List<T>, val isError: Boolean, val afterSync: Boolean, val totalCount: Int, private val loadMoreCount: Int, private val loadMoreHandler: LoadMoreHandler<T>) : AnkoLogger {

    interface LoadMoreHandler<T> {
        fun onAppendLoadMoreDataToRepo(repo: ArrayList<T>, list: List<T>): Boolean
        fun getLoadMoreObservable(offset: Int, count: Int): Observable<List<T>>
    }

    interface UICallback<T> {
        fun onLoadMoreFailed(throwable: Throwable)
        fun onLoadMoreSucceed(count: Int)
    }

    /**
     * Guards loadMore against overlapping requests, and both subscriber branches clear it again.
     */
    @Volatile
    private var isLoadMore = false
    private var loadMoreSubscription: Subscription? = null
    protected val _data = ArrayList<T>()
    /**
     * This is a read-only view over _data, so appends, inserts and removals show through it.
     */
    val data: List<T> = _data

    /**
     * The callback is held weakly, so a UI that has been discarded stops receiving results even
     * without destroy.
     */
    var uiCallback: WeakReference<UICallback<T>>? = null
    var isLoadMoreError: Boolean = false
    var hasMore: Boolean = true

    init {
        _data.addAll(initData)
    }

    fun destroy() {
        uiCallback = null
        loadMoreSubscription?.unsubscribe()
        loadMoreSubscription = null
    }

    fun doFilter(condition: (T) -> Boolean): ListResult<T> {
        val list = ArrayList<T>()
        for (t in _data) {
            if (condition.invoke(t)) {
                list.add(t)
            }
        }

        val result = ListResult(list, isError, afterSync, totalCount, loadMoreCount, loadMoreHandler)
        // The filtered copy shares the same handler but starts with hasMore false, so loadMore on
        // it returns at once.
        result.hasMore = false

        return result
    }

    fun insert(pos: Int, list: List<T>) {
        _data.addAll(pos, list)
    }

    fun loadMore() {
        if (isLoadMore) {
            return
        }

        if (!hasMore) {
            return
        }


        loadMoreSubscription?.unsubscribe()
        isLoadMore = true
        val offset = _data.size - 1

        loadMoreSubscription = loadMoreHandler.getLoadMoreObservable(offset, loadMoreCount)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    isLoadMore = false
                    // The handler appends into _data on the main thread, and its return value
                    // becomes hasMore.
                    hasMore = loadMoreHandler.onAppendLoadMoreDataToRepo(_data, list)
                    uiCallback?.get()?.onLoadMoreSucceed(list.size)
                }, {
                    isLoadMore = false
                    isLoadMoreError = true
                    uiCallback?.get()?.onLoadMoreFailed(it)
                })
    }

    fun remove(pos: Int): T? {
        // Positions out of range, including negative ones, return null instead of throwing.
        if (pos >= 0 && pos < data.size) {
            return _data.removeAt(pos)
        }

        return null
    }
}
