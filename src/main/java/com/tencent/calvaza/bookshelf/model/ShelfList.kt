/*
 * Applies a shelf sync response to the local SQLite database for one account. handleResponse(db,
 * vid) records the account, and the overridden hooks write the data. beforeHandleResponse fills a
 * bookId-to-progress map from bookProgress, handleData takes out the entries for the books it
 * writes, and afterHandleResponse writes whatever is left. So the progress step must run before
 * handleData, and handleData before afterHandleResponse. Ordinary books are stored as shelf items
 * of type 0 and lecture books as type 1, and the two synckeys are kept under separate list-info
 * ids.
 */
package com.tencent.calvaza.bookshelf.model

import android.util.Log

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.kvDomain.generate.ArchiveData
import com.tencent.calvaza.bookshelf.domain.MpReadRecord
import com.tencent.calvaza.bookshelf.domain.ReadProgress
import com.tencent.calvaza.shelfservice.domain.ShelfLectureBook
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Recent
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.modelComponent.networkDomain.BookList
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.reader.storage.PathStorage
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.DeviceId
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.rdm.WRCrashReport

import java.io.File

/**
 * Response model whose fields are filled from JSON and then written through the database hooks
 * below.
 */
class ShelfList : BookList<ShelfBook>() {
    @get:JSONField(name = "books")
    @set:JSONField(name = "books")
    override var data: List<ShelfBook>? = null

    @get:JSONField(name = "recent")
    @set:JSONField(name = "recent")
    var recent: List<Recent>? = null

    override var updated: List<ShelfBook>? = null

    /**
     * Archive ids handed to deleteArchives in afterHandleResponse, and only when the list is
     * non-empty.
     */
    var removedArchive: List<Int>? = null

    /**
     * Used twice: its progress values go into readProgresses, and its chapter positions are
     * compared with local progress in handleData.
     */
    var bookProgress: List<ReadProgress>? = null

    /**
     * When its book is non-null, afterHandleResponse saves that book and a type 0 shelf item
     * carrying the show flag.
     */
    var mp: MpReadRecord? = null

    var lectureBooks: List<ShelfLectureBook>? = null

    var lectureRemoved: List<String>? = null

    @get:JSONField(name = "archive")
    @set:JSONField(name = "archive")
    var archiveList: List<ArchiveData>? = null

    var lectureUpdate: List<String>? = null

    /**
     * Appears here only in the crash report text sent when a book id is empty.
     */
    var oriSynckey: Long = 0

    var oriLectureSynckey: Long = 0

    /**
     * Saved as the synckey of the lecture list info, separate from the base synckey.
     */
    var lectureSynckey: Long = 0

    /**
     * Set by handleResponse(db, vid); when null, lectureUpdate, the archive service calls and
     * removeShelfByVid are all skipped.
     */
    var vid: String? = null

    /**
     * Stores the response for the account [vid]. The vid is attached before the rows are written,
     * so they are stored under that user (as SyncMyShelfCall does with handleResponse(db)).
     */
    fun handleResponse(db: SQLiteDatabase, vid: String?): Boolean {
        this.vid = vid
        return handleResponse(db)
    }

    /**
     * Looks the service up again on every access instead of caching it.
     */
    private val mShelfService: ShelfService
        get() = WRKotlinService.of(ShelfService::class.java)

    /**
     * Removed ids are deleted as ordinary book items (type 0), while lecture removals use type 1.
     */
    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
        mShelfService.removeShelfItems(removed, this.vid, 0)
    }

    override fun handleData(db: SQLiteDatabase, data: List<ShelfBook>) {
        // Computed once per call and decides whether each stored item is also passed to
        // UserHelper.mandarinDomain.
        val isLoginVid = AccountManager.getInstance().isLoginVid(vid)
        val bookIds = hashSetOf<String>()
        var reportError = false
        // The try wraps the whole loop, so an exception stops the remaining books; their progress
        // entries stay in readProgresses and afterHandleResponse writes them instead.
        try {
            data.forEach {
                val bookId = it.bookId
                // A null bookId skips the row entirely, but an empty one is still stored.
                bookId ?: return@forEach
                if (bookId.isNotEmpty()) {
                    bookIds.add(bookId)
                }
                // The reportError flag limits the report to the first empty id in this call.
                if (!reportError && bookId.isEmpty()) {
                    reportError = true
                    WRCrashReport.reportToRDM("updateShelf bookID is empty $data synckey:$oriSynckey lectureSynckey:$oriLectureSynckey")
                }
                val shelfItem = ShelfItem()
                shelfItem.book = it
                shelfItem.vid = vid
                shelfItem.idx = it.idx
                shelfItem.readUpdateTime = it.readUpdateTime
                shelfItem.finishReading = it.finishReading
                shelfItem.secret = if (it.secret) 1 else 0
                // Counts as paid if either the whole book or any chapter is paid.
                shelfItem.paid = it.isPaid || it.isChapterPaid
                shelfItem.type = 0
                // Removing the entry here keeps afterHandleResponse from writing the same progress
                // a second time.
                val progress = readProgresses.remove(bookId)
                if (progress != null) {
                    shelfItem.readProgress = progress
                }

                // If several records share this bookId, only the first is used.
                val version = bookProgress?.firstOrNull { it.bookId == bookId }
                if (version != null) {
                    val deviceId = DeviceId.get(WRApplicationContext.sharedInstance())
                    val local = WRKotlinService.of(ReportService::class.java).getLocalReadProgress(bookId)
                    val remote = version.updateTime
                    // Saves when there is no local record, or when the remote record comes from
                    // another device and is newer. For example, local 100 and remote 200 from
                    // another device saves; remote 200 from this device does not.
                    if (local == null || (version.appId != deviceId && remote.after(local.updateTime))) {
                        // 远端进度比本地新，保存为最后阅读位置
                        BookStorage.sharedInstance().run {
                            // The position is saved only if the chapter's style index file is
                            // already on disk; otherwise the remote position is ignored.
                            if (File(PathStorage.getStyleIndexPath(bookId, version.chapterUid)).exists()) {
                                getChapter(bookId, version.chapterUid)?.txt2html(version.chapterOffset)?.let { style ->
                                    saveLastRead(bookId, version.chapterUid, version.chapterIdx, style, 0, "", version.updateTime)
                                }
                            }
                        }
                    }
                }

                shelfItem.updateOrReplaceAll(db)
                if (isLoginVid) {
                    UserHelper.mandarinDomain(shelfItem)
                }
            }
        } catch (e: Exception) {
            Log.e("UpdateShelf", e.toString())
        }
    }

    /**
     * Keyed by bookId; beforeHandleResponse fills it and handleData removes the books it handles.
     */
    private val readProgresses = HashMap<String, Int>()

    @Suppress("UNUSED_PARAMETER")
    override fun beforeHandleResponse(db: SQLiteDatabase): Boolean {
        var needSave = false
        bookProgress?.forEach {
            val bookid = it.bookId
            if (bookid != null) {
                readProgresses[bookid] = it.progress
                needSave = true
            }
        }
        return needSave
    }

    override fun afterHandleResponse(db: SQLiteDatabase): Boolean {
        var dbChange = false
        // Each lecture book becomes a type 1 item with lecture-specific paid, secret and read-time
        // values.
        lectureBooks?.forEach {
            ShelfItem().run {
                book = it
                vid = this@ShelfList.vid
                paid = it.isLecturePaid
                readUpdateTime = it.lectureReadUpdateTime
                secret = if (it.isLectureSecret) 1 else 0
                type = 1
                updateOrReplaceAll(db)
            }
            dbChange = true
        }

        // One Book and one ShelfItem are reused for every leftover entry; each pass overwrites the
        // bookId and progress before the update.
        val book = Book()
        val item = ShelfItem()
        readProgresses.forEach { (bookid, progress) ->
            book.bookId = bookid
            item.book = book
            item.readProgress = progress
            item.vid = vid
            item.type = 0 // update even though not exist in shelf items.
            item.update(db)
            dbChange = true
        }

        // A non-null list marks a change even when it is empty.
        lectureRemoved?.let {
            mShelfService.removeShelfItems(it, vid, 1)
            dbChange = true
        }

        lectureUpdate?.forEach {
            vid?.let { vid ->
                mShelfService.getLectureShelfItem(vid, it)?.let {
                    it.updateOrReplaceAll(db)
                    dbChange = true
                }
            }
        }

        // For each archive, books are first added with flag false and then removed ones are
        // applied with true. The record itself is stored even when vid is null.
        archiveList?.forEach { data ->
            vid?.let { vid ->
                mShelfService.archiveBooks(vid, data.bookIds, data.lectureBookIds, data.archiveId, false)
                mShelfService.archiveBooks(vid, data.removed, data.lectureRemoved, data.archiveId, true)
            }
            data.updateOrReplace(db)
            dbChange = true
        }

        // Copied to locals so both values can be smart-cast after the null checks.
        val readRecord = mp
        val book2 = readRecord?.book
        if (readRecord != null && book2 != null) {
            book2.updateOrReplace(db)
            ShelfItem().run {
                this.book = book2
                this.vid = this@ShelfList.vid
                this.readUpdateTime = book2.readUpdateTime
                this.show = if (readRecord.isShow) 1 else 0
                this.type = 0
                updateOrReplace(db)
            }
            dbChange = true
        }

        removedArchive?.let { ids ->
            if (ids.isNotEmpty()) {
                mShelfService.deleteArchives(ids)
                dbChange = true
            }
        }
        return dbChange
    }

    @Suppress("UNUSED_PARAMETER")
    override fun clearAll(db: SQLiteDatabase) {
        WRLog.log(Log.DEBUG, TAG, "my shelf clear all")
        vid?.let {
            mShelfService.removeShelfByVid(it)
        }
        mShelfService.removeArchives()
    }

    /**
     * Writes two list-info rows: the base synckey under the normal id and lectureSynckey under the
     * lecture id.
     */
    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val shelfInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId())
        shelfInfo.synckey = synckey
        shelfInfo.updateOrReplace(db)

        val shelfLectureInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateLectureListInfoId())
        shelfLectureInfo.synckey = lectureSynckey
        shelfLectureInfo.updateOrReplace(db)
    }

    /**
     * The list is empty only when the base content is empty, every extra list is null or empty, mp
     * is null and no clear-all is flagged.
     */
    override fun isContentEmpty(): Boolean {
        return super.isContentEmpty() &&
                (null == archiveList || archiveList!!.isEmpty()) &&
                (null == removedArchive || removedArchive!!.isEmpty()) &&
                (null == bookProgress || bookProgress!!.isEmpty()) &&
                mp == null &&
                !isClearAll &&
                (null == recent || recent!!.isEmpty()) &&
                (lectureBooks.isNullOrEmpty()) &&
                (lectureRemoved.isNullOrEmpty()) &&
                (lectureUpdate.isNullOrEmpty())
    }

    companion object {
        private val TAG = ShelfList::class.java.simpleName

        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(ShelfBook::class.java, ShelfList::class.java)
        }

        /**
         * Differs from generateListInfoId only by the extra ShelfLectureBook class, so lecture
         * sync state gets its own row.
         */
        fun generateLectureListInfoId(): String {
            return IncrementalDataList.generateListInfoId(ShelfBook::class.java, ShelfList::class.java, ShelfLectureBook::class.java)
        }
    }
}
