/*
 * Serves as the base for list sources that read rows through getLoadObservable and update the
 * store through getSyncObservable, publishing each state as a fresh ListResult in a
 * MutableLiveData. Loads and syncs run on the background scheduler and deliver on the main thread,
 * where post replaces the LiveData value. A successful sync either reloads at the current size or
 * re-posts the existing rows, and from then on results carry afterSync true until clear. The
 * fetcher itself is the load-more handler of every ListResult it posts.
 */
package com.tencent.calvaza.ui.livedata

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.scheduler.WRSchedulers
import org.jetbrains.anko.AnkoLogger
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * [T] 表示最终呈现在 UI 上的数据类型
 * [S] 表示同步库数据的 sync 操作返回值
 */
abstract class LiveDataFetcher<T, S>(val initLoadCount: Int, val loadMoreCount: Int) : ListResult.LoadMoreHandler<T>, AnkoLogger {

    interface EventCallback<T, S> {
        fun onLoadFinished(list: List<T>, deliver: Any?)
        fun onSyncFinished(data: S, deliver: Any?)
        fun onSyncError(deliver: Any?) {}
    }

    @Volatile
    private var isAfterSync = false
    @Volatile
    private var isCurrentReadFromDb = false
    private var syncSubscription: Subscription? = null
    private var loadFromDbSubscription: Subscription? = null

    private val _liveData = MutableLiveData<ListResult<T>>()

    val liveData: MutableLiveData<ListResult<T>>
        get() = _liveData

    /**
     * This sets value directly, so it has to run on the main thread; every caller here reaches it
     * after observeOn(mainThread).
     */
    private fun post(data: List<T>, hasMore: Boolean, totalCount: Int, isError: Boolean) {
        _liveData.value = ListResult(data, isError, isAfterSync, totalCount, loadMoreCount, this).apply {
            this.hasMore = hasMore
        }
    }

    var eventCallback: EventCallback<T, S>? = null

    abstract fun getLoadObservable(count: Int): Observable<ListData<T>>
    abstract fun getSyncObservable(): Observable<S>
    abstract fun syncHasNew(result: S): Boolean

    open fun clear() {
        syncSubscription?.unsubscribe()
        loadFromDbSubscription?.unsubscribe()

        // Destroying the posted result cancels its pending load-more, but the LiveData keeps that
        // value.
        _liveData.value?.destroy()
        isAfterSync = false
    }


    /**
     * An empty page returns false, which ListResult stores as hasMore, and that stops further
     * loadMore calls.
     */
    override fun onAppendLoadMoreDataToRepo(repo: ArrayList<T>, list: List<T>): Boolean {
        if (list.isNotEmpty()) {
            repo.addAll(list)
            return true
        }
        return false
    }

    /**
     * Each new load cancels the previous one, and isCurrentReadFromDb stays true until this load
     * delivers, which the sync error path checks.
     */
    open fun load(count: Int = initLoadCount, eventDeliver: Any? = null) {
        isCurrentReadFromDb = true
        loadFromDbSubscription?.unsubscribe()
        loadFromDbSubscription = getLoadObservable(count)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    eventCallback?.onLoadFinished(it.list, eventDeliver)
                    val totalCount = it.totalCount
                    post(it.list, it.hasMore, totalCount, false)
                    isCurrentReadFromDb = false
                }, {
                    // On failure this republishes the current rows marked as an error, using
                    // totalCount -1 when nothing has been posted yet.
                    val data = _liveData.value?.data ?: emptyList()
                    val hasMore = _liveData.value?.hasMore ?: false
                    post(data, hasMore, _liveData.value?.totalCount ?: -1, true)
                    isCurrentReadFromDb = false
                })
    }

    fun refresh() {
        //获取当前数据量，重新刷新一次
        val size = _liveData.value?.data?.size ?: 0
        // Example: with initLoadCount 20, 5 rows reload 20 and 35 rows reload 35, so the visible
        // range is not shrunk.
        load(if (size >= initLoadCount) size else initLoadCount)
    }

    fun sync(eventDeliver: Any? = null) {
        syncSubscription?.unsubscribe()
        syncSubscription = getSyncObservable()
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    isAfterSync = true
                    eventCallback?.onSyncFinished(result, eventDeliver)
                    // 有新数据时按当前数据量重新 load，否则重新发布现有数据
                    if (syncHasNew(result)) {
                        val count = _liveData.value?.data?.size ?: 0
                        load(if (count >= initLoadCount) count else initLoadCount, eventDeliver)
                    } else {
                        val data = _liveData.value?.data ?: emptyList()
                        val hasMore = _liveData.value?.hasMore ?: false
                        // Re-posting the same rows yields a new ListResult with afterSync true.
                        post(data, hasMore, _liveData.value?.totalCount ?: -1, false)
                    }
                }, {
                    eventCallback?.onSyncError(eventDeliver)
                    ELog.log(Log.ERROR, loggerTag, "network error", it)
                    isAfterSync = true
                    val data = _liveData.value?.data
                    // data?.isEmpty() != false is true for both null and empty data, so an empty
                    // error list is posted only when nothing is shown and no load is pending.
                    if (!isCurrentReadFromDb && (data?.isEmpty() != false)) {
                        post(emptyList(), false, 0, true)
                    }
                })
    }
}
