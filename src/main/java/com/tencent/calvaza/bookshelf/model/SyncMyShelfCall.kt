/*
 * Applies a fetched shelf list. It stores the list for the given vid, stamps the shelf update time
 * and notifies shelf watchers with a forced sync. It then triggers resource preloading and starts
 * background offline downloads for shelf books that are not yet offline.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.book.PreloadManager
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import moai.core.watcher.Watchers
import rx.Observable
import rx.functions.Func1

internal class SyncMyShelfCall(private val service: ShelfService, private val vid: String?) : Func1<ShelfList, Boolean> {
    override fun call(shelfList: ShelfList?): Boolean {
        // A null or content-empty list returns false and leaves the database, timestamp and
        // watchers untouched.
        if (shelfList == null || shelfList.isContentEmpty()) return false
        shelfList.vid = vid
        shelfList.handleResponse(service.writableDatabase)
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
        // Watchers are notified only after handleResponse has written the list, so listeners
        // reading the database find the new shelf.
        Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
        WRLog.log(4, "PreloadManager", "syncMyShelf call preloadResource")
        PreloadManager.preloadResource()
        // Download every shelf book that isn't offline yet, then continue with the offline queue
        Observable.fromCallable { service.findNonOfflineImportBook(shelfList.books ?: emptyList()) }
                .flatMapIterable { books -> books }
                .flatMap { bookItem ->
                    WRKotlinService.of(OfflineService::class.java).offlineBook(bookItem, true)
                }.onErrorResumeNext(Observable.empty())
                .doOnCompleted({ OfflineDownload.downloadNextOfflineBook() }
                ).subscribeOn(WRSchedulers.background()
                ).onErrorResumeNext { Observable.empty() }.subscribe()
        // Returns true without waiting for the downloads. Errors from offlineBook become an empty
        // stream, so the chain still completes and downloadNextOfflineBook runs.
        return true
    }
}
