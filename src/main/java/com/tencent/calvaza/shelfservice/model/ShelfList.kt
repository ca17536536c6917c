/*
 * Applies one shelf sync response, read from JSON through the fastjson field names, to the local
 * SQLite database for the account in vid. The hooks share the readProgresses map:
 * beforeHandleResponse fills it from bookProgress, handleData removes the entry for each book it
 * stores, and afterHandleResponse writes whatever is left as progress-only updates. handleData
 * stores regular books as type 0 shelf items and may also apply a server reading position.
 * afterHandleResponse stores type 1 lecture items, and on the first run it also applies lecture
 * removals and updates, the mp records and removed archives. On every run it applies archives, and
 * handleSaveListInfo saves the synckey only on the last run.
 */
package com.tencent.calvaza.shelfservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.isMpFloating
import com.tencent.calvaza.book.isMpSubscribe
import com.tencent.calvaza.book.isStoryFeedBook
import com.tencent.calvaza.book.isUpload
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.deviceutil.DeviceId
import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo
import com.tencent.calvaza.kvDomain.generate.ArchiveData
import com.tencent.calvaza.kvDomain.generate.ShelfIndexIdInfo
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Recent
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.modelComponent.network.BookList
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.ShelfServiceModule
import com.tencent.calvaza.shelfservice.domain.MpReadRecord
import com.tencent.calvaza.shelfservice.domain.ReadProgress
import com.tencent.calvaza.shelfservice.domain.ShelfLectureBook
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.util.WRLog

/**
 * Holds one response page, and each override below writes part of it into the database.
 */
class ShelfList : BookList<ShelfBook>() {
    @get:JSONField(name = "books")
    @set:JSONField(name = "books")
    override var data: List<ShelfBook>? = null

    /**
     * Read here only to add context to the empty-bookId crash report in handleData.
     */
    var oriSynckey: Long = 0
    var oriLectureSynckey: Long = 0
    /**
     * Only when this is true does handleSaveListInfo persist the synckey.
     */
    var lastExecute: Boolean = false
    /**
     * Gates the lecture removal and update, mp, mpEx and removedArchive block in
     * afterHandleResponse; archiveList is applied whether or not it is set.
     */
    var firstExecute: Boolean = true
    var vid: String? = null
    var removedArchive: MutableList<Int>? = null
    /**
     * Keyed by bookId; an entry left after handleData belongs to a book missing from data and is
     * written by afterHandleResponse.
     */
    private val readProgresses: HashMap<String, Int> = HashMap()
    var bookProgress: List<ReadProgress>? = null
    @get:JSONField(name = "recent")
    @set:JSONField(name = "recent")
    var recent: List<Recent>? = null
    var lectureBooks: MutableList<ShelfLectureBook>? = null
    var lectureUpdate: MutableList<String>? = null
    var lectureRemoved: MutableList<String>? = null
    var bookIds: MutableList<ShelfIndexIdInfo>? = null
    var mpEx: MutableList<MpReadRecord>? = null
    var mp: MpReadRecord? = null

    override var updated: List<ShelfBook>? = null
    var lectureSynckey: Long = 0
    var bookCount: Int = 0

    @get:JSONField(name = "archive")
    @set:JSONField(name = "archive")
    var archiveList: List<ArchiveData>? = null

    /**
     * Returns true if at least one record with a non-null bookId was copied. For duplicate bookIds
     * the later record wins, so [("b1",30),("b1",50)] leaves b1 -> 50.
     */
    override fun beforeHandleResponse(db: SQLiteDatabase): Boolean {
        var handle = false
        bookProgress?.forEach {
            val bookId = it.bookId
            if (bookId != null) {
                readProgresses[bookId] = it.progress
                handle = true
            }
        }
        return handle
    }

    override fun handleData(db: SQLiteDatabase, data: List<ShelfBook>) {
        // Computed once per batch; it decides whether each stored item is also passed to
        // mandarinDomain.
        val isLogin = AccountManager.getInstance().isLoginVid(vid)
        val bookIdSet = HashSet<String>()
        try {
            WRLog.log(4, TAG, "syncMyShelfWithSuspend handleData data.size=" + data.size)
            // the empty-bookId report is sent only once per batch
            var reported = false
            data.forEach { book ->
                val bookId = book.bookId
                // A null id skips the book entirely, while an empty id still falls through and is
                // stored.
                if (bookId == null) {
                    WRLog.log(4, TAG, "syncMyShelfWithSuspend handleData book.bookId is null")
                    return@forEach
                }
                if (bookId.isNotEmpty()) {
                    bookIdSet.add(bookId)
                }
                // The flag keeps a batch with several empty ids down to one report.
                if (!reported && bookId.isEmpty()) {
                    val synckey = oriSynckey
                    val lectureSynckey = oriLectureSynckey
                    val message = "updateShelf bookID is empty $data synckey:$synckey lectureSynckey:$lectureSynckey"
                    WRCrashReport.reportToRDM(message)
                    reported = true
                }
                val secret = book.secret
                // Uploaded books are forced secret, so their shelf item always gets secret = 1.
                if (!secret && isUpload(book)) {
                    book.secret = true
                }
                val shelfItem = ShelfItem()
                shelfItem.book = book
                shelfItem.vid = vid
                shelfItem.idx = book.idx
                shelfItem.readUpdateTime = book.readUpdateTime
                shelfItem.finishReading = book.finishReading
                shelfItem.secret = if (book.secret) 1 else 0
                // Either whole-book or chapter payment marks the item paid.
                shelfItem.paid = book.isPaid() || book.isChapterPaid
                shelfItem.type = 0
                shelfItem.setIsTop(book.isTop)
                // Removing the entry here keeps afterHandleResponse from writing this book's
                // progress a second time.
                val progress = readProgresses.remove(bookId)
                if (progress != null) {
                    shelfItem.readProgress = progress
                }
                var rp = this.bookProgress?.firstOrNull {
                    it.bookId == bookId
                }
                // the book being read right now keeps its local progress
                if (rp != null && ShelfServiceModule.currentReadingBookId() == rp.bookId) {
                    rp = null
                }
                if (rp != null) {
                    val devideId = DeviceId.get(ModuleContext.app.context)
                    val localLastReadInfo = getLocalReadProgress(bookId)
                    // With a local record, the server position is applied only if it came from
                    // another device, is not older than the local one (equal times apply), and its
                    // chapter exists locally. Without a local record it is always applied.
                    if(localLastReadInfo != null) {
                        if (rp.appId != devideId && !rp.updateTime.before(localLastReadInfo.updateTime) && ShelfServiceModule.isChapterExist(bookId, rp.chapterUid)) {
                            BookStorage.saveLastRead(bookId, rp.chapterUid, rp.chapterIdx, rp.chapterOffset, 0, rp.updateTime)
                            // A positive progress synckey is stored in BookExtra; zero or negative
                            // leaves BookExtra untouched.
                            if (rp.synckey > 0) {
                                val extra = BookExtra()
                                extra.bookId = rp.bookId
                                extra.progressSynckey = rp.synckey
                                extra.updateOrReplace(db)
                            }
                        }
                    } else {
                        BookStorage.saveLastRead(bookId, rp.chapterUid, rp.chapterIdx, rp.chapterOffset, 0, rp.updateTime)
                        if (rp.synckey > 0) {
                            val extra = BookExtra()
                            extra.bookId = rp.bookId
                            extra.progressSynckey = rp.synckey
                            extra.updateOrReplace(db)
                        }
                    }
                }
                // The shelf item is written after the progress handling, once per book, whether or
                // not any progress was applied.
                shelfItem.updateOrReplaceAll(db)
                if (isLogin) {
                    ServiceHolder.userHelper.mandarinDomain(shelfItem)
                }
            }
        } catch (e: Exception) {
            // Logged and rethrown, so the caller still sees the failure and handling stops at the
            // failing book.
            WRLog.log(4, TAG, "syncMyShelfWithSuspend handleData error=" + e)
            throw e
        }
    }

    /**
     * modified tracks newly stored lecture and mp items, and ret tracks other changes; either one
     * makes the result true.
     */
    override fun afterHandleResponse(db: SQLiteDatabase): Boolean {
        var modified = false
        var start = System.currentTimeMillis()
        // Any lecture book, even one that changes nothing, sets modified.
        lectureBooks?.forEach {
            modified = true
            val shelfItem = ShelfItem()
            shelfItem.book = it
            shelfItem.vid = vid
            shelfItem.paid = it.isLecturePaid
            shelfItem.readUpdateTime = it.lectureReadUpdateTime
            shelfItem.secret = if (it.isLectureSecret) 1 else 0
            // lecture item
            shelfItem.type = 1
            shelfItem.updateOrReplaceAll(db)
        }
        WRLog.log(4, TAG, "syncMyShelfWithSuspend afterHandleResponse lectureBooks speedTime=" + (System.currentTimeMillis() - start))
        var ret = false
        start = System.currentTimeMillis()
        // One Book and one ShelfItem instance are reused for each leftover entry; update() only
        // changes existing rows for that vid and type 0.
        if (readProgresses.isNotEmpty()) {
            val book = Book()
            val shelfItem = ShelfItem()
            readProgresses.forEach { (bookId, progress) ->
                book.bookId = bookId
                shelfItem.book = book
                shelfItem.readProgress = progress
                shelfItem.vid = vid
                shelfItem.type = 0
                shelfItem.update(db)
                ret = true
            }
        }
        WRLog.log(4, TAG, "syncMyShelfWithSuspend afterHandleResponse readProgresses speedTime=" + (System.currentTimeMillis() - start))
        start = System.currentTimeMillis()
        if (firstExecute) {
            // A non-null lectureRemoved sets ret to true even when the list is empty; a null one
            // keeps the previous ret.
            ret = lectureRemoved?.let {
                WRKotlinService.of(ShelfService::class.java).removeShelfItems(it, vid, 1)
                true
            } ?: ret
            // Each id is looked up as a stored lecture item and rewritten; ret stays as it was
            // when vid is null or no item is found.
            lectureUpdate?.forEach { id ->
                ret = vid?.let {
                    return@let WRKotlinService.of(ShelfService::class.java).getLectureShelfItem(it, id)?.let {
                        it.updateOrReplaceAll(db)
                        true
                    } ?: ret
                }?:ret
            }
            WRLog.log(4, TAG, "syncMyShelfWithSuspend afterHandleResponse update or remove speedTime=" + (System.currentTimeMillis() - start))
            start = System.currentTimeMillis()
            val it = mp
            val book = mp?.book
            // Both the record and its book must be present; the book row and a type 0 shelf item
            // tied to the record's archiveId are written.
            if (it != null && book != null) {
                modified = true
                book.updateOrReplace(db)
                val shelfItem = ShelfItem()
                shelfItem.book = book
                shelfItem.vid = vid
                shelfItem.archiveId = it.archiveId
                shelfItem.readUpdateTime= book.readUpdateTime
                shelfItem.type = 0
                shelfItem.updateOrReplace(db)
            }
            WRLog.log(4, TAG, "syncMyShelfWithSuspend afterHandleResponse mp speedTime=" + (System.currentTimeMillis() - start))
            start = System.currentTimeMillis()
            mpEx?.forEach {
                val book = it.book
                if (book != null) {
                    // Only story feed, mp floating or mp subscribe books are stored; other records
                    // are ignored.
                    if (book.isStoryFeedBook || book.isMpFloating || book.isMpSubscribe) {
                        modified = true
                        book.updateOrReplace(db)
                        val shelfItem = ShelfItem()
                        shelfItem.book = book
                        shelfItem.vid = vid
                        shelfItem.archiveId = it.archiveId
                        shelfItem.readUpdateTime= book.readUpdateTime
                        shelfItem.type = 0
                        shelfItem.updateOrReplace(db)
                    }
                }
            }
            removedArchive?.let {
                // An empty list is treated like null: nothing is deleted and ret is not set.
                if (it.size > 0) {
                    WRKotlinService.of(ShelfService::class.java).deleteArchives(it)
                    ret = true
                }
            }
            WRLog.log(4, TAG, "syncMyShelfWithSuspend afterHandleResponse removedArchive speedTime=" + (System.currentTimeMillis() - start))
            start = System.currentTimeMillis()
        }
        // Each archive adds bookIds and lectureBookIds (flag false) and then removes removed and
        // lectureRemoved (flag true); with a null vid both calls are skipped but the archive row
        // is still saved.
        archiveList?.forEach { archive ->
            WRLog.log(4, TAG, "syncMyShelfWithSuspend afterHandleResponse archiveList data.count=" + (archive.bookIds?.size) + ", archiveList.name=" + archive.name)
            vid?.let {vid ->
                WRKotlinService.of(ShelfService::class.java).archiveBooks(vid, archive.bookIds, archive.lectureBookIds, archive.archiveId, false)
                WRKotlinService.of(ShelfService::class.java).archiveBooks(vid, archive.removed, archive.lectureRemoved, archive.archiveId, true)
            }
            archive.isTop = archive.isTop
            archive.updateOrReplace(db)
            ret = true
        }
        WRLog.log(4, TAG, "syncMyShelfWithSuspend afterHandleResponse archiveList speedTime=" + (System.currentTimeMillis() - start) + ", count=" + archiveList?.size)
        return modified || ret
    }

    /**
     * Removes regular (type 0) items for vid; lecture removals go through lectureRemoved instead.
     */
    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
        WRLog.log(3, TAG, "syncMyShelfWithSuspend my shelf handleRemoved removed=" + removed.size)
        WRKotlinService.of(ShelfService::class.java).removeShelfItems(removed, vid, 0)
    }

    /**
     * Shelf rows are removed only when vid is set, but every archive is removed in both cases.
     */
    override fun clearAll(db: SQLiteDatabase) {
        WRLog.log(3, TAG, "my shelf clear all")
        vid?.let {
            WRKotlinService.of(ShelfService::class.java).removeShelfByVid(it)
        }
        WRKotlinService.of(ShelfService::class.java).removeArchives()
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // The list info entry is keyed by generateListInfoId, so the synckey is saved under the
        // regular shelf id and not the lecture id.
        if (lastExecute) {
            WRLog.log(4, TAG,  "syncMyShelfWithSuspend handleSaveListInfo: synckey=" + synckey)
            val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId())
            listInfo.setSynckey(synckey)
            listInfo.updateOrReplace(db)
        }
    }

    override fun isContentEmpty(): Boolean {
        // Empty only if the base list is empty, every extra collection here is null or empty, mp
        // is null and no clear-all was requested.
        return super.isContentEmpty() && archiveList.isNullOrEmpty() && removedArchive.isNullOrEmpty() && bookProgress.isNullOrEmpty() && recent.isNullOrEmpty() && lectureBooks.isNullOrEmpty() && lectureRemoved.isNullOrEmpty() && lectureUpdate.isNullOrEmpty() && mpEx.isNullOrEmpty() && mp == null && !isClearAll
    }

    companion object {
        private val TAG = "ShelfList"

        /**
         * The default returns null, so until it is replaced every server progress record in
         * handleData is applied without comparison, except for the book being read.
         */
        var getLocalReadProgress: (String) -> ProgressInfo? = { _ -> null }

        /**
         * Adds ShelfLectureBook to the key inputs, giving an id distinct from generateListInfoId.
         */
        fun generateLectureListInfoId(): String {
            return IncrementalDataList.generateListInfoId(ShelfBook::class.java, ShelfList::class.java, ShelfLectureBook::class.java)
        }

        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(ShelfBook::class.java, ShelfList::class.java)
        }
    }
}
