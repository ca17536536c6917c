package com.tencent.calvaza.shelfservice.model

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.kvDomain.generate.ArchiveData
import com.tencent.calvaza.kvDomain.generate.IndexIdType
import com.tencent.calvaza.kvDomain.generate.ShelfIndexIdInfo
import com.tencent.calvaza.model.domain.Archive
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.network.BooleanResult
import com.tencent.calvaza.rxutil.RetryWithDelay
import com.tencent.calvaza.rxutil.TransformerShareTo
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.ShelfServiceModule
import com.tencent.calvaza.shelfservice.domain.ShelfDataInfoList
import com.tencent.calvaza.shelfservice.domain.convertToShelfList
import com.tencent.calvaza.util.createByScope
import com.tencent.calvaza.util.toSuspend
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import moai.core.watcher.Watchers
import rx.Observable

class ShelfService : CalvaZaKotlinService(), GetCurrentUserAction, BaseShelfService, ShelfServiceInterface {

    private var logCoroutineException: Throwable? = null
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the other sync jobs in this
     * scope.
     */
    private val shelfServiceCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun deleteShelfItemInTransaction(vid: String, ignoreBookIds: List<String>?) {
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            WRLog.log(Log.INFO, TAG, "deleteShelfItem: " + vid + ", ignoreBookIds="
                    + ignoreBookIds?.size.toString())
            // An early return leaves the transaction unmarked, so endTransaction rolls it back.
            if (invalidCondition(ignoreBookIds, vid)) return
            // The !! relies on invalidCondition having returned for a null list. The placeholders
            // are appended to the NOT IN clause.
            val sql: String = getSqlWithInClause(
                    ignoreBookIds!!, sqlDeleteAndIgnoreByBookId)
            // Only rows of type 0 for this vid are deleted.
            db.execSQL(sql,
                    arrayOf<Any>(vid, 0))
            // Listeners are told before the transaction is committed in finally.
            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun doRenameArchive(row: Int, name: String): Observable<Boolean> {
        return RenameArchive(row, name, mutableListOf(), mutableListOf())
                .map({ res ->
                    if (res != null && res.isSuccess) {
                        // Only archiveId and offline are set on the local row written for the
                        // archive.
                        val band = Archive().apply {
                            this.archiveId = row
                            this.offline = 0
                        }
                        band.update(writableDatabase)
                        WRLog.log(Log.DEBUG, TAG, "doRename archive[" + row + "]:" + name)
                        true
                    } else {
                        false
                    }
                })
    }

    private fun doRemoveShelfItem(bookIds: List<String>, albumIds: List<String>,
                                  archiveIds: List<Int> = emptyList()): Observable<Boolean> {
        // Local books are left out of the server request, but bookIds still goes unfiltered to
        // afterRemoveShelfItems, so they are removed locally too.
        val filteredBookIds: MutableList<String> = mutableListOf()
        for (bookId in bookIds) {
            if (!ServiceHolder.bookHelper.isLocalBook(bookId)) {
                filteredBookIds.add(bookId)
            }
        }
        val observer = DeleteBook(filteredBookIds, albumIds, archiveIds)
        WRLog.log(Log.DEBUG, TAG, "remove books $bookIds remove albums $albumIds archiveIds $archiveIds")
        return observer.map({
            // Albums are removed locally under their "ALBUM_" prefixed ids.
            val bookToRemove = albumIds.mapTo(ArrayList(albumIds.size)) {
                "ALBUM_$it"
            }
            afterRemoveShelfItems(bookIds, archiveIds, bookToRemove)
            // Returns true for any emitted response; the response itself is not checked.
            true
        })
    }

    private fun doDeleteArchive(archiveId: Int): Observable<Boolean> {
        return DeleteArchive(archiveId, 1)
                .map({ res ->
                    if (res != null && res.isSuccess) {
                        deleteArchives(mutableListOf(archiveId))
                        true
                    } else {
                        false
                    }
                })
    }

    private fun doArchiveShelf(bookIds: List<String>, albumIds: List<String>,
                               archiveId: Int, archiveName: String): Observable<Boolean> {
        WRLog.log(Log.DEBUG, TAG, "doArchiveShelf: " + albumIds.joinToString())
        return Archive(bookIds, albumIds, archiveId, archiveName)
                .map {
                    WRLog.log(Log.DEBUG, TAG, "doArchiveShelf: res=" + it)
                    if (it != null && it.isSuccess) {
                        // Local offline attributes are updated for the current login account,
                        // whatever account the ids came from.
                        val vid: String = AccountManager.getInstance().getCurrentLoginAccountVid()
                        modifyShelfItemOfflineAttr(vid, bookIds, albumIds,
                                0, 4)
                        true
                    } else {
                        false
                    }
                }
                .doOnError { e: Throwable? ->
                    WRLog.log(Log.WARN, TAG, "doArchiveShelf: failed", e)
                }
    }

    private fun exeSyncMyShelf(vid: String, forceRefresh: Boolean = false): Observable<Pair<Boolean, Boolean>> {
        WRLog.log(Log.INFO, TAG, "syncMyShelf: $vid")
        // The same instance feeds the suspend sync and the retryWhen below, so both see the same
        // retry state.
        val retryWithDelay = RetryWithDelay(3, 100)
        return shelfServiceCoroutineScope.createByScope {
            syncMyShelfWithSuspend(vid, retryWithDelay, forceRefresh)
        }.retryWhen(retryWithDelay)
    }

    private suspend fun executeSave(shelfDataInfoList: ShelfDataInfoList, originArchiveList: List<ArchiveData>,
                                    list: ShelfList?, vid: String, isNotifyShelfUpdated: Boolean,
                                    isPreloadResource: Boolean): Boolean {
        val startTime = System.currentTimeMillis()
        WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend emptyInfoIds size=" + shelfDataInfoList.emptyInfoIds.size
                + "， shelfList.data.size=" + (list?.data?.size ?: "null")
                + ", shelfDataInfoList.books.size=" + shelfDataInfoList.books.size)
        // Conversion happens even when the result is skipped below.
        val shelfList = shelfDataInfoList.convertToShelfList(list, originArchiveList)
        // nothing to save when every requested id came back without info
        val result = if (shelfDataInfoList.isEmpty()
                && shelfDataInfoList.emptyInfoIds.size == shelfDataInfoList.indexIdList.size) {
            true
        } else {
            saveSyncRemoteList(vid, shelfList, isNotifyShelfUpdated, isPreloadResource)
        }
        WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend executeSave save speed time="
                + (System.currentTimeMillis() - startTime))
        return result
    }

    private suspend fun executeShelfCgi(list: List<ShelfIndexIdInfo>, concurrencyCount: Int, originSyncCount: Int,
                                        scope: CoroutineScope): ShelfDataInfoList {
        val startTime = System.currentTimeMillis()
        // Example: 250 ids, originSyncCount 100 and concurrencyCount 3 give chunks [0,100),
        // [100,200) and [200,250). Any ids beyond concurrencyCount * originSyncCount are folded
        // into the last chunk.
        if (list.size > ShelfServiceModule.SHELF_SYNC_BOOK_COUNT) {
            // large shelves are fetched in chunks of originSyncCount, the last chunk takes the rest
            val asyncJobs = HashMap<Int, Deferred<ShelfDataInfoList>>()
            var shelfDataInfoList = ShelfDataInfoList().apply {
                indexIdList = list
            }
            for (i in 0 until concurrencyCount) {
                val start = i * originSyncCount
                var end = (i + 1) * originSyncCount
                // When start equals list.size, subList is empty and a request is still made with
                // no book ids.
                if (list.size >= start) {
                    if (end > list.size || i == concurrencyCount - 1) {
                        end = list.size
                    }
                    val concurrencyList = list.subList(start, end)
                    val asyncJob = scope.async {
                        val bookIds = concurrencyList
                                .filter { it.type == IndexIdType.Book.type }
                                .map { it.bookId }
                        val result = GetShelfDataInfo(bookIds).toSuspend(WRSchedulers.retrofit()) {
                            WRLog.log(Log.ERROR, TAG, "syncMyShelfWithSuspend GetShelfDataInfo failed, error=$it")
                            // Written from concurrent IO coroutines, so only the last failure is
                            // kept.
                            logCoroutineException = it
                        }
                        // Every chunk's result carries the full id list, not its own slice, so the
                        // merged result matches the whole shelf.
                        result.indexIdList = list
                        result
                    }
                    asyncJobs[i] = asyncJob
                }
            }
            // Every chunk is awaited before merging, so this returns only after all requests
            // finish.
            for ((_, asyncJob) in asyncJobs) {
                shelfDataInfoList = shelfDataInfoList.plus(asyncJob.await())
            }
            WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend executeShelfCgi GetShelfDataInfo speed time="
                    + (System.currentTimeMillis() - startTime))
            return shelfDataInfoList
        }
        val bookIds = list
                .filter { it.type == IndexIdType.Book.type }
                .map { it.bookId }
        val remoteShelfDataInfoList = GetShelfDataInfo(bookIds).toSuspend(WRSchedulers.retrofit()) {
            WRLog.log(Log.ERROR, TAG, "syncMyShelfWithSuspend GetShelfDataInfo failed, error=$it")
            logCoroutineException = it
        }
        remoteShelfDataInfoList.indexIdList = list
        WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend executeShelfCgi GetShelfDataInfo speed time="
                + (System.currentTimeMillis() - startTime))
        return remoteShelfDataInfoList
    }

    /**
     * The error is logged before the shared transform, so each upstream failure is logged once
     * here.
     */
    private fun <T> executeSyncRemoteList(obs: Observable<T>): Observable<T> {
        return obs.doOnError {
            WRLog.log(Log.ERROR, TAG, "executeSyncRemoteList failed", it)
        }.compose(TransformerShareTo<T>("myshelf"))
    }

    companion object {
        /**
         * Incomplete on purpose: getSqlWithInClause appends the NOT IN placeholder list.
         */
        private val sqlDeleteAndIgnoreByBookId =
                "DELETE FROM ShelfItem WHERE vid = ? AND type = ? AND bookId NOT IN "
    }
}
