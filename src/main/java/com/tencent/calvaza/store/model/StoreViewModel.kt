/*
 * Keeps the bookstore banner list in a StateFlow for the UI. loadAndFetch reads the cached banners
 * and starts a network sync in parallel. It publishes a Local result first, then a Synced result
 * re-read from local storage once the sync ends. reFetch repeats the sync later, throttled by the
 * time since the last fetch and skipped while loadAndFetch is running. isLoading and lastFetchTime
 * are the state these two share.
 */
package com.tencent.calvaza.store.model

import android.os.SystemClock
import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.service.StoreService
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.calvaza.util.ConcurrencyShare
import com.tencent.calvaza.util.DataLoadResult
import com.tencent.calvaza.util.LoadState
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.toSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoLogger

@StabilityInferred(parameters = 0)
class StoreViewModel : ViewModel(), AnkoLogger {

    /**
     * Starts as Loading with no data. Each later value carries a load state, the banner list and,
     * on failure, the error.
     */
    val storeFlow = MutableStateFlow<DataLoadResult<List<BookStoreBanner>>>(DataLoadResult(LoadState.Loading, null))
    private var isLoading = false
    private var lastFetchTime = 0L

    /**
     * Held by the ViewModel so the list's scroll position outlives recomposition and configuration
     * changes.
     */
    val storeListState = LazyListState()

    private suspend fun refreshGuessYouLike(data: List<BookStoreBanner>) {
        // banner type 23 is the guess-you-like banner
        data.find {
            it.type == 23
        }?.let { wrKtBanner ->
            try {
                // After dropping network novels and sold-out books: with fewer than 12 left (for
                // example 15 books, 4 dropped, leaving 11), more guess-you-like items are
                // requested. Otherwise the first six entries are deleted.
                val validBookList = wrKtBanner.bookIntegrations.filter {
                    !BookHelper.isNetworkNovel(it) && !BookHelper.isSoldOut(it)
                }
                if (validBookList.size < 12) {
                    WRKotlinService.of(clazz = StoreService::class.java).getGuessYouLike().toSuspend()
                } else {
                    // At least 12 valid books means the unfiltered list has at least six entries,
                    // so subList(0, 6) cannot go out of range.
                    val bookIdList = wrKtBanner.bookIntegrations.subList(0, 6).mapNotNull { it.listBookInfo }
                    WRKotlinService.of(clazz = StoreService::class.java).deleteItems(bookIdList).toSuspend()
                }
            } catch (e: Throwable) {
                // Failures are only logged, so the caller still re-reads and publishes the
                // banners.
                WRLog.log(Log.ERROR, loggerTag, "guessLikeBanner update failed: ", e)
            }
        }
    }

    fun loadAndFetch() {
        isLoading = true
        viewModelScope.launch {
            // 1. init local file
            WRKotlinService.of(clazz = StoreService::class.java).initStoreDataWithLocalFile()

            // 2. read local data
            val localReadRet = async(Dispatchers.IO) {
                WRKotlinService.of(clazz = StoreService::class.java).getLocalRecommendBanners(0)
            }

            // 3. sync
            lastFetchTime = SystemClock.elapsedRealtime()
            // Started before the local result is awaited, so the disk read and the network sync
            // overlap.
            val syncRet = async(Dispatchers.IO) {
                WRKotlinService.of(clazz = StoreService::class.java).loadRecommendBooksList(0).toSuspend()
            }

            // Stays empty if the local read fails, so the Local error result carries an empty
            // list.
            var curBannerList: List<BookStoreBanner> = emptyList()

            // 4. update UI from local
            try {
                curBannerList = localReadRet.await()
                storeFlow.value = DataLoadResult(LoadState.Local, curBannerList)
            } catch (e: Throwable) {
                WRLog.log(Log.ERROR, loggerTag, "read local failed: ", e)
                storeFlow.value = DataLoadResult(LoadState.Local, curBannerList, e)
            }

            // 5. update UI from sync
            try {
                syncRet.await()
                // Works on the pre-sync local snapshot. The banners are then re-read to pick up
                // the synced data.
                refreshGuessYouLike(curBannerList)
                curBannerList = WRKotlinService.of(clazz = StoreService::class.java).getLocalRecommendBanners(0)
                storeFlow.value = DataLoadResult(LoadState.Synced, curBannerList)
            } catch (e: Throwable) {
                WRLog.log(Log.ERROR, loggerTag, "sync failed: ", e)
                storeFlow.value = DataLoadResult(LoadState.Synced, curBannerList, e)
            }
            // Lets reFetch run again.
            isLoading = false
        }
    }

    fun reFetch(silent: Boolean, miniTimeout: Long = 30 * 1000L) {
        // With the default of 30000 ms, a call 20 s after the last fetch returns without doing
        // anything.
        if (isLoading || SystemClock.elapsedRealtime() - lastFetchTime < miniTimeout) {
            return
        }
        // Stamped before launching, so rapid repeated calls return at the check above.
        lastFetchTime = SystemClock.elapsedRealtime()
        viewModelScope.launch(Dispatchers.IO) {
            // Calls with the same key made while a refetch is running join it instead of starting
            // a second sync.
            ConcurrencyShare.defaultInstance.joinPreviousOrRun("store_view_model_refetch") {
                if (!silent) {
                    storeFlow.value = DataLoadResult(LoadState.Loading, null)
                }
                try {
                    WRKotlinService.of(clazz = StoreService::class.java).loadRecommendBooksList(0).toSuspend()
                    // Uses the banners published before this sync.
                    storeFlow.value.data?.let { existBannerList ->
                        refreshGuessYouLike(existBannerList)
                    }
                    val list = WRKotlinService.of(clazz = StoreService::class.java).getLocalRecommendBanners(0)
                    storeFlow.value = DataLoadResult(LoadState.Synced, list)
                } catch (e: Throwable) {
                    // A silent refresh that fails leaves the flow's current value unchanged.
                    if (!silent) {
                        storeFlow.value = DataLoadResult(LoadState.Synced, storeFlow.value.data, e)
                    }
                }
            }
        }
    }
}
