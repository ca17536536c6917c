package com.tencent.calvaza.shelfservice.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.AccountSetsInterface
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.kvDomain.generate.IndexIdType
import com.tencent.calvaza.kvDomain.generate.KVShelfIndexIdInfo
import com.tencent.calvaza.model.domain.Archive
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.toSuspend
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import moai.core.watcher.Watchers
import rx.Observable

class ShelfService : CalvaZaKotlinService(), GetCurrentUserAction, BaseShelfService, ShelfServiceInterface {

    /**
     * Reported instead of a CancellationException in syncMyShelfWithSuspend. When null, the
     * cancellation itself is reported.
     */
    @JvmField
    var logCoroutineException: Throwable? = null

    suspend fun syncMyShelfWithSuspend(vid: String, scope: CoroutineScope, canBreakpoint: Boolean, retryCount: Int, forceRefresh: Boolean = false): Pair<Boolean, Boolean> {
        var allLocalNotFoundKey = false
        try {
            WRLog.log(4, TAG, "syncMyShelfWithSuspend vid=$vid, canBreakpoint=$canBreakpoint, retryCount=$retryCount, forceRefresh=$forceRefresh")
            val start = System.currentTimeMillis()
            val kvShelfIndexIdInfo = KVShelfIndexIdInfo(vid)
            // forceRefresh ignores the stored synckey and starts a full sync from 0.
            var currentSynckey = if (forceRefresh) 0L else kvShelfIndexIdInfo.dataFinishSynckey
            WRLog.log(4, TAG, "syncMyShelfWithSuspend start ${kvShelfIndexIdInfo.remoteSynckey}, ${kvShelfIndexIdInfo.alreadyRequestOffset}, ${kvShelfIndexIdInfo.indexIds.size}")
            // Resume an interrupted sync only when a remote synckey is stored, some ids were
            // already requested, more ids remain past that offset, and the caller allows it.
            if (kvShelfIndexIdInfo.remoteSynckey > 0 && kvShelfIndexIdInfo.alreadyRequestOffset > 0 && kvShelfIndexIdInfo.indexIds.size > kvShelfIndexIdInfo.alreadyRequestOffset && canBreakpoint) {
                val indexCount = kvShelfIndexIdInfo.indexIds.size
                allLocalNotFoundKey = kvShelfIndexIdInfo.dataFinishSynckey <= 0
                val shelfList = ShelfList()
                shelfList.archiveList = kvShelfIndexIdInfo.archiveList
                shelfList.synckey = kvShelfIndexIdInfo.remoteSynckey

                // Resumes from the stored index ids and archives under the stored remote synckey.
                // A failure in the follow-up sync below is caught here and wrapped again, and its
                // result is dropped.
                val result = shelfSyncBook(kvShelfIndexIdInfo.indexIds, true, shelfList, kvShelfIndexIdInfo, vid, kvShelfIndexIdInfo.remoteSynckey, scope, retryCount, allLocalNotFoundKey)
                // continue with a normal (non-breakpoint) sync after resuming the interrupted one
                syncMyShelfWithSuspend(vid, scope, false, retryCount)
                // canBreakpoint was false in that call, so this branch never runs twice in one
                // chain.
                WRLog.log(4, TAG, "syncMyShelfWithSuspend breakpoint result=$result, speedTime=${System.currentTimeMillis() - start}")
                return Pair(result, allLocalNotFoundKey)
            }
            // A non-positive synckey counts as a full sync, and negative values are clamped to 0.
            allLocalNotFoundKey = currentSynckey <= 0
            if (allLocalNotFoundKey) {
                currentSynckey = 0
            }

            WRLog.log(4, TAG, "syncMyShelfWithSuspend syncKey=$currentSynckey")

            val shelfSyncKeySpeedTime = System.currentTimeMillis()
            val shelfList = toSuspend(SyncWithOnlyBookId(currentSynckey), WRSchedulers.retrofit()) { throwable: Throwable ->
                // onError
                WRLog.log(6, TAG, "syncMyShelfWithSuspend SyncWithOnlyBookId failed, error=$throwable")
            }
            // Keeps only book-type ids that are not in the removed list. A null id list becomes
            // empty.
            val bookIds = shelfList.bookIds?.filter {
                it.type == IndexIdType.Book.type && shelfList.removed?.contains(it.bookId) != true
            } ?: listOf()
            val tmpSynckey = shelfList.synckey
            shelfList.oriSynckey = tmpSynckey
            shelfList.oriLectureSynckey = 0
            // The shelf count is stored before the books sync, so it persists even if
            // shelfSyncBook throws.
            kvShelfIndexIdInfo.shelfCount = shelfList.bookCount
            kvShelfIndexIdInfo.update()
            val bookCount = bookIds.size
            WRLog.log(4, TAG, "syncMyShelfWithSuspend shelf sync speedTime=${System.currentTimeMillis() - shelfSyncKeySpeedTime}")

            val result = shelfSyncBook(bookIds, false, shelfList, kvShelfIndexIdInfo, vid, tmpSynckey, scope, retryCount, allLocalNotFoundKey)
            WRLog.log(4, TAG, "syncMyShelfWithSuspend result=$result, speedTime=${System.currentTimeMillis() - start}")
            return Pair(result, allLocalNotFoundKey)

        } catch (e: Exception) {
            // 如果外部侧cancel了整个job，这里获取的是CancellationException，这个异常的cause可能是原始的代码侧当前运行出的异常，这里做替换
            WRLog.log(6, TAG, "syncMyShelfWithSuspend error=$e")
            var realException: Throwable = e
            if (e is CancellationException) {
                logCoroutineException?.let {
                    realException = it
                }
            }
            WRLog.log(6, TAG, "syncMyShelfWithSuspend realException=$realException")
            // allLocalNotFoundKey travels with the error, so callers still know whether a full
            // sync was attempted.
            throw SyncMyShelfException(allLocalNotFoundKey, realException)
        }
    }

    /**
     * Writes through a new Archive that carries only the id and offline value.
     */
    private fun updateArchiveOffline(id: Int, offline: Int) {
        val archive = Archive()
        archive.archiveId = id
        archive.offline = offline
        archive.update(writableDatabase)
    }

    // update read timestamp of the book's shelf item with the current time
    private fun updateBookTime(service: ShelfService, bookId: String, updateFirstOne: Boolean) {
        val shelfItem = service.getBookShelfItem(service.currentUserVid, bookId)
        if (shelfItem != null) {
            shelfItem.setReadUpdateTime(Date())
            // Only the first update also clears the item's update flag.
            if (updateFirstOne) {
                shelfItem.setUpdate(false)
            }
            shelfItem.updateOrReplace(service.writableDatabase)
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
        }
    }

    private fun updateLecturReadTime(service: ShelfService, bookId: String, readDate: Date) {
        val vid = service.currentUserVid
        val sqLiteDatabase = service.writableDatabase
        val shelfItem = service.getLectureShelfItem(vid, bookId)
        if (shelfItem != null) {
            shelfItem.setReadUpdateTime(readDate)
            shelfItem.setUpdate(false)
            shelfItem.update(sqLiteDatabase)
        }
        // Unlike updateBookTime, this notifies even when no lecture item exists.
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
        Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)

    }

    /**
     *  更新公众号书籍到书架条目。
     */
    private fun updateMPBookShelfItem(service: ShelfService, show: Int) {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        val shelfItem = service.getBookShelfItem(vid, ServiceHolder.bookHelper.MP_BOOK_ID)
        // This only ever turns the setting on. The local flag changes first, and a failed server
        // update is swallowed.
        if (show == 1 && !ServiceHolder.accountService().accountSet.showWxMpBook) {
            ServiceHolder.accountService().accountSet.showWxMpBook = true
            val accountSet: AccountSetsInterface = ServiceHolder.accountService().createAccountSet()
            accountSet.showWxMpBook = true
            ServiceHolder.accountService().updateConfigs(accountSet)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext {
                        Observable.empty()
                    }.subscribe()
        }
        // Skips the write and notification when show is unchanged or the item is absent.
        if (shelfItem != null && shelfItem.show != show) {
            shelfItem.show = show
            shelfItem.update(service.writableDatabase)
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
        }
    }
}
