/*
 * Keeps the read-history list for one screen and publishes it as Result snapshots through
 * dataLiveData. Every read goes through ReadHistoryService: load() shows local database rows first
 * and, when online, syncs and then reads them again; loadMore() pages on from the last item's idx;
 * syncAndRefresh() syncs and then re-reads from that idx. emitLoad replaces dataList and
 * emitLoadMore appends to it, while deleteItems and clearAll edit it in place. init() sets
 * listMode, which every service call passes on, so it only affects calls made after it.
 */
package com.tencent.calvaza.history.model

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.model.domain.ReadHistoryItem
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.viewModel.BaseViewModel
import org.jetbrains.anko.g_2
import rx.Subscription

class ReadHistoryViewModel(application: Application) : BaseViewModel(application), g_2 {

    /**
     * Result objects carry this same list instance, so an edit made here later is also visible
     * through a Result that was already posted.
     */
    private val dataList: MutableList<ReadHistoryItem> = mutableListOf()
    private val _dataListLiveData = MutableLiveData<Result>()

    private val readHistoryService: ReadHistoryService by lazy {
        WRKotlinService.of(ReadHistoryService::class.java)
    }

    /**
     * Loads and pages share this slot, so starting either one unsubscribes whichever is still in
     * flight; syncs use their own slot and can run alongside.
     */
    private var loadSubscription: Subscription? = null

    private var syncSubscription: Subscription? = null

    private var listMode: Int = 1


    /**
     * isLoadMoreResult is true only for results from emitLoadMore, which tells the observer the
     * list was appended to rather than replaced.
     */
    class Result(val dataList: List<ReadHistoryItem>,
                 val hasMore: Boolean,
                 val loadFailed: Boolean,
                 val loadMoreFailed: Boolean,
                 val isLoadMoreResult: Boolean)

    val dataLiveData: LiveData<Result>
        get() = _dataListLiveData

    fun getSearchLiveData(keyword: String): LiveData<List<ReadHistoryItem>> {
        val liveData = MutableLiveData<List<ReadHistoryItem>>()
        // Each call builds a new LiveData, and addSubscription ties the request to this ViewModel;
        // on error it posts null rather than an empty list, so observers must handle null.
        addSubscription(readHistoryService.search(keyword, listMode)
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    liveData.postValue(it)
                }, {
                    liveData.postValue(null)
                }))
        return liveData
    }

    fun init(isPublish: Boolean) {
        // isPublish selects mode 2; otherwise mode 1 is used.
        listMode = if (isPublish) {
            2
        } else {
            1
        }
    }

    /**
     * Re-reads the database from the last shown item's idx and replaces dataList with the result;
     * nothing happens while the list is empty, and errors are only logged.
     */
    private fun loadFromDbAndRefresh() {
        val lastItem = dataList.lastOrNull()
        if (lastItem != null) {
            loadSubscription?.unsubscribe()
            val idx = lastItem.idx
            loadSubscription = readHistoryService.refreshReadHistoryList(idx, listMode)
                    .subscribeOn(WRSchedulers.background())
                    .subscribe({
                        emitLoad(it.data, it.hasMore, false)
                    }, {
                        WRLog.log(Log.DEBUG, loggerTag, "loadFromDbAndRefresh error:", it)
                    })
        }
    }

    /**
     * The database result is posted at once; the sync then triggers a second read of the first 20
     * rows whether it succeeds or fails, so offline the screen gets one emission and online two.
     */
    fun load() {
        loadFromDbAndSet(ONCE_LIST_COUNT)
        if (NetworkUtil.isNetworkConnected()) {
            syncSubscription?.unsubscribe()
            syncSubscription = readHistoryService.syncReadHistory(listMode, ONCE_LIST_COUNT)
                    .subscribeOn(WRSchedulers.background())
                    .subscribe({
                        loadFromDbAndSet(ONCE_LIST_COUNT)
                    }, {
                        loadFromDbAndSet(ONCE_LIST_COUNT)
                    })
        }
    }

    private fun loadFromDbAndSet(loadCount: Int) {
        loadSubscription?.unsubscribe()
        loadSubscription = readHistoryService.getReadHistoryListFromDb(null, loadCount, listMode)
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    emitLoad(it.data, it.hasMore, false)
                }, {
                    // On failure the list is cleared, loadFailed is set and hasMore stays true.
                    emitLoad(null, true, true)
                })
    }

    /**
     * Items are matched with contains, which relies on equals. The local list is trimmed and
     * posted before the service delete is requested, and hasMore falls back to true when nothing
     * has been posted yet.
     */
    fun deleteItems(items: List<ReadHistoryItem>) {
        val iterator = dataList.iterator()
        while (iterator.hasNext()) {
            if (items.contains(iterator.next())) {
                iterator.remove()
            }
        }

        emitUpdate(dataList, _dataListLiveData.value?.hasMore ?: true, false)

        readHistoryService.deleteItems(items, listMode)
    }

    fun clearAll() {
        dataList.clear()
        // hasMore is false because nothing is left to page through.
        emitUpdate(dataList, false, false)
        readHistoryService.clear(listMode)
    }

    private fun emitLoad(list: List<ReadHistoryItem>?, hasMore: Boolean, loadFailed: Boolean) {
        dataList.clear()
        list?.let {
            dataList.addAll(it)
        }
        _dataListLiveData.postValue(Result(dataList, hasMore, loadFailed, false, false))
    }

    private fun emitUpdate(list: List<ReadHistoryItem>, hasMore: Boolean, loadFailed: Boolean) {
        _dataListLiveData.postValue(Result(list, hasMore, loadFailed, false, false))
    }

    private fun emitLoadMore(list: List<ReadHistoryItem>?, hasMore: Boolean, loadMoreFailed: Boolean) {
        list?.let {
            dataList.addAll(it)
        }
        _dataListLiveData.postValue(Result(dataList, hasMore, false, loadMoreFailed, true))
    }

    /**
     * With 20 items shown, the 20th item's idx is the cursor for the next 20. A failure posts
     * loadMoreFailed with hasMore false and keeps the items already shown.
     */
    fun loadMore() {
        val lastItem = dataList.lastOrNull()
        if (lastItem != null) {
            val idx = lastItem.idx
            loadSubscription?.unsubscribe()
            loadSubscription = readHistoryService.loadMore(idx, LOAD_MORE_COUNT, listMode)
                    .subscribeOn(WRSchedulers.background())
                    .subscribe({
                        emitLoadMore(it.data, it.hasMore, false)
                    }, {
                        emitLoadMore(null, false, true)
                    })

        }
    }

    override val loggerTag: String
        get() = h.a(this)

    /**
     * Sync errors are swallowed; only a successful sync triggers the refresh from the database.
     */
    fun syncAndRefresh() {
        if (NetworkUtil.isNetworkConnected()) {
            syncSubscription?.unsubscribe()
            syncSubscription = readHistoryService.syncReadHistory(listMode, ONCE_LIST_COUNT)
                    .subscribeOn(WRSchedulers.background())
                    .subscribe({
                        loadFromDbAndRefresh()
                    }, { })
        }
    }

    companion object {
        const val ONCE_LIST_COUNT = 20
        const val LOAD_MORE_COUNT = 20
    }
}
