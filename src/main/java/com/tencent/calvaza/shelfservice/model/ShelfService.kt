/*
 * Keeps the signed-in account's bookshelf in a local SQLite database and in step with the server.
 * Changes are written locally first and marked in ShelfItem.offline (1 pending add, 2 pending
 * delete, 4 pending archive change) or in Archive.offline. A mark is cleared only after the
 * matching server request succeeds, and resendOfflineShelf and resendOfflineArchive send whatever
 * is still marked. Reads build HomeShelf and ArchiveBooks from joined Book and ShelfItem rows.
 * syncMyShelf pulls the server's id list, then fetches book data in batches while saving the
 * previous batch, keeping its progress in KVShelfIndexIdInfo so an interrupted sync can resume;
 * Watchers and ModuleContext.SHELF_UPDATE_TIME tell the rest of the app that the shelf changed.
 */
package com.tencent.calvaza.shelfservice.model

import android.content.ContentValues
import com.google.common.collect.Lists
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.bookservice.model.BookServiceInterface
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Archive
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.FriendShelfItem
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.modulecontext.ModuleContext
import moai.rx.TransformerZipResult
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.ShelfServiceModule
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher
import com.tencent.calvaza.util.WRLog
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import moai.core.watcher.Watchers
import rx.Observable
import org.jetbrains.annotations.Nullable
import kotlin.Unit
import android.util.Log
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.kvDomain.generate.ArchiveData
import com.tencent.calvaza.kvDomain.generate.IndexIdType
import com.tencent.calvaza.kvDomain.generate.ShelfIndexIdInfo
import com.tencent.calvaza.rxutil.RetryWithDelay
import moai.rx.TransformerShareTo
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.shelfservice.domain.ShelfDataInfoList
import com.tencent.calvaza.shelfservice.domain.convertToShelfList
import com.tencent.calvaza.util.createByScope
import com.tencent.calvaza.util.toSuspend
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import android.database.Cursor
import com.tencent.calvaza.book.isSoldOut
import com.tencent.calvaza.kvDomain.generate.KVShelfIndexIdInfo
import java.util.Collections
import java.util.LinkedList
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.rxutil.TransformerFlatten
import com.tencent.calvaza.kvDomain.generate.resetWith
import com.tencent.calvaza.util.averageAssignFixLength
import com.tencent.calvaza.util.segmentAssignFixLength
import com.tencent.calvaza.book.isMPArticle
import com.tencent.calvaza.book.isMPArticleBook
import com.tencent.calvaza.book.isMpCollect
import com.tencent.calvaza.book.isMpFloating
import com.tencent.calvaza.book.isMpSubscribe
import com.tencent.calvaza.book.isNetworkNovel
import com.tencent.calvaza.book.isStoryFeedBook
import com.tencent.calvaza.book.isTxt
import com.tencent.calvaza.book.domain.BookUpdateList
import com.tencent.calvaza.chapter.model.ChapterServiceInterface
import com.tencent.calvaza.model.domain.BookChapterInfo
import com.tencent.calvaza.network.WRKotlinService
import java.util.HashMap
import java.util.Queue
import java.util.concurrent.TimeUnit
import kotlin.Pair
import rx.functions.Action1
import rx.functions.Func1
import com.tencent.calvaza.accountservice.domain.AccountSetsInterface
import java.util.concurrent.CancellationException
import com.tencent.calvaza.book.isUpload
import com.tencent.calvaza.renderkit.RenderObservable
import moai.storage.Domain
import java.util.HashSet
import kotlin.math.max
import android.text.TextUtils
import com.tencent.calvaza.book.isNormalBook
import com.tencent.calvaza.book.isOnlyTrailPaperBook
import com.tencent.calvaza.book.isTrailPaperBook
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import kotlin.jvm.JvmOverloads
import moai.core.utilities.appstate.AppStatuses
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.jetbrains.annotations.NotNull
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Wraps impl: every BaseShelfService member not overridden here is forwarded to it, while the code
 * below adds local storage, offline marks and server sync on top.
 */
class ShelfService(
    impl: BaseShelfService
) : CalvaZaKotlinService(), GetCurrentUserAction, BaseShelfService by impl, ShelfServiceInterface {

    /**
     * Last error seen by the sync coroutines, set by scopeErrorHandler and by the GetShelfDataInfo
     * failure callbacks; syncMyShelfWithSuspend reports it in place of a bare
     * CancellationException. Nothing here resets it, so it may come from an earlier run.
     */
    @JvmField
    @Nullable
    var logCoroutineException: Throwable? = null
    /**
     * Time of the last forced sync started by prepareLocalMyShelf, in milliseconds; 0 means none
     * yet, so the first interval check always passes.
     */
    private var syncMyShelfTime: Long = 0L
    /**
     * Catches uncaught failures of coroutines in shelfServiceCoroutineScope and only records them
     * in logCoroutineException.
     */
    private val scopeErrorHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        logCoroutineException = throwable
    }
    /**
     * Scope for the sync coroutines: the SupervisorJob keeps one failed child from cancelling the
     * scope or its other children, and work runs on the IO dispatcher.
     */
    private val shelfServiceCoroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + this.scopeErrorHandler)

    /**
     * Minimum gap between forced syncs in prepareLocalMyShelf, chosen once per instance: (random
     * in [0,1) + 15) × 60000 gives 900000 to 959999 ms, that is 15 to 16 minutes.
     */
    private val intervalTime = Math.random().plus(15).times(60000).toInt()

    /**
     * Lists the home shelf followed by one entry per archive from archiveList in archiveId order;
     * each entry carries only its id and name, no books.
     */
    private fun homeShelfArchiveBooks(): List<ArchiveBooks> {
        val books = mutableListOf<ArchiveBooks>()
        // Archive 0 is the home shelf; it always comes first, with a fixed label.
        books.add(ArchiveBooks(0).apply { archiveName = "书架" })
        for (archive in archiveList) {
            val books1 = ArchiveBooks(archive.getArchiveId())
            val name = archive.getName()
            if (name != null) {
                books1.archiveName = name
            }
            // Archives without a name fall back to the default label
            if (archive.getName() != null) {
                val name1: CharSequence = archive.getName()
                if (name1.length == 0) {
                    books1.archiveName = "归档"
                }
            } else {
                books1.archiveName = "归档"
            }
            books.add(books1)
        }
        return books
    }

    /**
     * Adds books and albums to the shelf: local rows first, then the server request. It emits true
     * whenever it gets that far, while errors from ShelfCheck or from the local save reach the
     * caller.
     */
    private fun addBooksToShelf(
        bookIds: List<String>?,
        albumIds: List<String>?,
        promptId: String,
        updateSecret: Boolean,
        checkShelfLimit: Boolean = false
    ): Observable<Boolean> {
        val date = Date()
        // ShelfCheck gets the flag, the number of books plus albums (a null list counts 0) and the
        // book ids; only what it emits goes on. Then zip waits for the local save, where every row
        // gets offline 1 and all rows share one read date, and for the album step. saveBookToShelf
        // emits a single null when there are no books, so the zip still fires.
        return Observable.just(checkShelfLimit).compose(ShelfCheck(checkShelfLimit, (bookIds?.size ?: 0) + (albumIds?.size ?: 0), bookIds)).flatMap { str ->
            Observable.zip(
                saveBookToShelf(bookIds, 0, date, updateSecret).doOnCompleted {
                    if (bookIds != null && bookIds.isNotEmpty()) {
                        syncLimitBookShelfInfo(bookIds)
                    }
                },
                saveAlbumToShelf(albumIds, date, updateSecret)
            ) { list4, unit ->
                ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                // The zip function returns the AddBook request itself; a failed request is
                // replaced with BooleanResult(0.toByte()) instead of an error, so a network
                // failure does not fail the add.
                AddBook(bookIds ?: mutableListOf(), albumIds ?: mutableListOf(), promptId, 0).onErrorResumeNext(Observable.just(BooleanResult(0.toByte())))
            }.compose(TransformerZipResult())
        }.map { result ->
            if (bookIds != null && bookIds.isNotEmpty()) {
                // onBooksAdded is a hook other code can set; it runs only when real book ids were
                // added.
                ShelfService.onBooksAdded.invoke()
            }
            // Watchers hear about every add that gets this far, whatever the server said, and the
            // Observable emits true from here.
            Watchers.of(AddShelfWatcher::class.java).onAddedShelf(bookIds ?: mutableListOf(), albumIds ?: mutableListOf())
            // Only on success: addAttr 0 and eraseAttr 3 turn offline into offline & ~3, so 1
            // becomes 0 and 5 becomes 4; a pending archive change (4) survives. On failure the
            // rows keep bit 1 for resendOfflineShelf.
            if (result != null && result.isSuccess) {
                // The server accepted the change, so the pending add/delete flags are cleared
                modifyShelfItemOfflineAttr(AccountManager.getInstance().getCurrentLoginAccountVid(), bookIds, albumIds, 0, 3)
            }
            true
        }
    }

    /**
     * Moves the vid's shelf rows of the given type and book ids into archiveId, or with toRemove
     * takes them out of it. Ids become row keys through Book.generateId for the SQL; the raw ids
     * only go to the log.
     */
    private fun archiveDBBooks(bookIds: List<String>, vid: String, type: Int, archiveId: Int, toRemove: Boolean) {
        val ids = bookIds.map { Book.generateId(it).toString() }.toTypedArray()
        val inClause = SqliteUtil.getInClause(*ids)
        val inClause1 = SqliteUtil.getInClause(bookIds)
        WRLog.log(3, TAG, "archive books:" + inClause1 + ",archiveId:" + archiveId + ",toRemove:" + toRemove)
        val builder = StringBuilder("vid")
        builder.append(" = ? AND ")
        builder.append("book")
        builder.append(" IN ")
        builder.append(inClause)
        builder.append(" AND ")
        builder.append("type")
        builder.append(" = ")
        builder.append(type)
        // With toRemove only rows still in archiveId are touched, and they go back to 0: archiveId
        // 5 moves rows from 5 to 0 and leaves rows in archive 7 alone.
        if (toRemove) {
            builder.append(" AND ")
            builder.append("archiveId")
            builder.append(" = ")
            builder.append(archiveId)
        }
        val values = ContentValues()
        values.put("archiveId", if (toRemove) 0 else archiveId)
        // vid is the only bound argument; the ids and numbers are written into the WHERE text.
        writableDatabase.update("ShelfItem", values, builder.toString(), arrayOf<String>(vid))
    }

    /**
     * Local half of archiveShelf, run on subscribe before the server request. It stamps
     * SHELF_UPDATE_TIME and saves the archive's name; archive 0, the home shelf, gets no Archive
     * row. It then moves the rows and sets offline bit 4, so the move is resent if the request
     * fails.
     */
    private fun archiveShelfItems(archiveId: Int, archiveName: String, bookIds: List<String>, albumIds: List<String>) {
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
        val currentLoginAccountVid = AccountManager.getInstance().getCurrentLoginAccountVid()
        if (archiveId != 0) {
            val archive = Archive()
            archive.setArchiveId(archiveId)
            archive.setName(archiveName)
            archive.updateOrReplace(writableDatabase)
        }
        archiveBooks(currentLoginAccountVid, bookIds, albumIds, archiveId, false)
        modifyShelfItemOfflineAttr(currentLoginAccountVid, bookIds, albumIds, 4, 0)
    }

    /**
     * Local half of a removal, run before the server request: it marks the rows pending delete
     * and, when deleteBook is set, drops the stored data of non-local books. Shelf queries that
     * filter on offline & 2 stop showing these rows at once.
     */
    private fun beforeRemoveShelfItem(bookIds: List<String>, albumBookIds: List<String>, archiveIds: List<Int>, deleteBook: Boolean) {
        val currentLoginAccountVid = AccountManager.getInstance().getCurrentLoginAccountVid()
        val writableDatabase = writableDatabase
        if (bookIds.isNotEmpty()) {
            // offline is overwritten with 2, not OR-ed, so earlier add or archive marks on these
            // rows are dropped: 5 becomes 2.
            replaceShelfItemOfflineAttr(bookIds, currentLoginAccountVid, 2, 0)
            val list = ArrayList<String>()
            for (s in bookIds) {
                // Local books keep their files and chapter rows; only the other books are cleared.
                if (!ServiceHolder.bookHelper.isLocalBook(s)) {
                    list.add(s)
                }
            }
            if (deleteBook && list.isNotEmpty()) {
                for (s in list) {
                    (ServiceHolder.bookService.invoke() as BookServiceInterface).clearBookData(s)
                }
                // Chapter and BookChapterInfo rows are matched on the raw book ids, not on
                // Book.generateId values.
                writableDatabase.delete("Chapter", "bookId IN ${SqliteUtil.getInClause(list)}", null)
                writableDatabase.delete("BookChapterInfo", "bookId IN ${SqliteUtil.getInClause(list)}", null)
            }
            val list1 = Lists.newArrayList<String>()
            for (s in bookIds) {
                if (ServiceHolder.bookHelper.isLocalBook(s)) {
                    list1.add(s)
                }
            }
        }
        if (albumBookIds.isNotEmpty()) {
            // These are the shelf ids of type 3 entries, in the ALBUM_ form that bookIdToAlbumId
            // strips.
            replaceShelfItemOfflineAttr(albumBookIds, currentLoginAccountVid, 2, 3)
        }
        for (intValue in archiveIds) {
            // Each archive being removed gets Archive.offline 2 (ARCHIVE_OFFLINE_DELETE).
            updateArchiveOffline(intValue, 2)
        }
    }

    /**
     * Local half of deleteArchive: marks the listed type 0 books and type 3 albums pending delete
     * with their data cleared, then marks the archive itself pending delete. A null or empty list
     * only marks the archive.
     */
    private fun deleteArchiveItems(list: List<ShelfBook>?, archiveId: Int) {
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
        AccountManager.getInstance().getCurrentLoginAccountVid()
        if (list != null && list.isNotEmpty()) {
            val specTypeShelfBookIds = ShelfHelper.getSpecTypeShelfBookIds(list, 0)
            beforeRemoveShelfItem(specTypeShelfBookIds, ShelfHelper.getSpecTypeShelfBookIds(list, 3), emptyList(), true)
        }
        updateArchiveOffline(archiveId, 2)
    }

    companion object {
        /** The name the shelf's resend steps log under. */
        private const val CONTEXT = "ShelfService"
        /**
         * Values of Archive.offline: 2 waits for a server delete and 1 for a server rename;
         * resendOfflineArchive acts on these two.
         */
        const val ARCHIVE_OFFLINE_DELETE = 2
        const val ARCHIVE_OFFLINE_MODIFY = 1
        /**
         * Bit flags in ShelfItem.offline, set with | and cleared with &~: 1 pending add, 2 pending
         * delete, 4 pending archive change; 0 means in step with the server.
         */
        const val OFFLINE_ADD = 1
        const val OFFLINE_ARCHIVED = 4
        const val OFFLINE_DELETE = 2
        const val REMOVE_ARCHIVE_WITH_SHELF_DELETE = 2
        /**
         * Count per preload batch.
         */
        const val SHELF_ALL_PRELOAD_PER_COUNT = 100
        /**
         * 1800000 ms is 30 minutes.
         */
        const val SHELF_ALL_PRELOAD_PER_TIME = 1800000
        /**
         * Cover size requested when prepareLocalMyShelf preloads shelf covers.
         */
        val SHELF_ITEM_COVER_SIZE = Covers.Size.Large
        private const val sqlClearShelfItemUpdated = "UPDATE ShelfItem SET intergrateAttr = intergrateAttr &~ 2 WHERE ShelfItem.book = ?  AND type = ? "
        private const val sqlDeleteArchives = "DELETE FROM Archive WHERE archiveId IN "
        private const val sqlGelShelfAlbumIds = "SELECT albumId FROM ShelfItem WHERE type = 3 AND vid = ? AND albumId IS NOT NULL ORDER BY readUpdateTime DESC LIMIT ?"
        private const val sqlGetShelfCountByUserVid = "SELECT COUNT(*)  FROM ShelfItem WHERE ShelfItem.vid = ? "
        /**
         * Base join of Book and ShelfItem for one vid; sqlGetShelfBookForSelect narrows it to type
         * 0 rows, most recently read first, with idx breaking ties.
         */
        private val sqlGetShelfBookList: String = "SELECT " + ShelfServiceModule.sqlBookBriefItems.invoke() + "," + ShelfItem.getQueryFields("finishReading", "type") + " FROM Book JOIN ShelfItem ON Book.id = ShelfItem.book AND ShelfItem.vid = ?"
        private val sqlGetShelfBookForSelect: String = (sqlGetShelfBookList + " AND ShelfItem.type = 0 ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")
        /**
         * Rows of a vid with any offline flag set, plus the book's id and bookId; getShelfOffline
         * reads them for resending.
         */
        private val sqlQueryShelfOffline: String = ("SELECT " + ShelfItem.getAllQueryFields() + "," + Book.getQueryFields("id", "bookId") + " FROM ShelfItem JOIN Book ON ShelfItem.book = Book.id WHERE ShelfItem.vid = ? AND ShelfItem.offline != 0 " + " ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")
        /**
         * One shelf row by vid, Book.bookId and type, with brief book columns; there is no offline
         * filter, so a row pending delete is still found.
         */
        private val sqlGetShelfItem: String = "SELECT " + ShelfServiceModule.sqlBookBriefItems.invoke() + "," + ShelfItem.getAllQueryFields() + " FROM Book JOIN ShelfItem ON Book.id = ShelfItem.book WHERE ShelfItem.vid = ?  AND Book.bookId = ? AND ShelfItem.type = ?"
        private val sqlGetFriendShelfItem: String = "SELECT " + (FriendShelfItem.getAllQueryFields() + "," + ShelfServiceModule.sqlBookBriefItems.invoke().toString()) + " FROM FriendShelfItem JOIN Book ON FriendShelfItem.book = Book.id WHERE FriendShelfItem.vid = ?  AND Book.bookId = ?  AND FriendShelfItem.type = ? LIMIT 1"
        /**
         * Archives with any pending server change.
         */
        private val sqlQueryArchiveOffline: String = "SELECT " + Archive.getAllQueryFields() + " FROM Archive WHERE Archive.offline != 0 "
        /**
         * Book columns of the vid's visible (show = 1) type 0 rows;
         * sqlGetShelfBookListWithArchiveForSyncUpdate adds the ordering.
         */
        private val sqlGetShelfBookForPreload: String =
            "SELECT " + Book.getQueryFields("id", "bookId", "format", "type", "payType", "version", "soldout", "updateTime", "lastChapterIdx", "ispub", "intergrateAttr") + " FROM Book JOIN ShelfItem ON ShelfItem.book = Book.id AND ShelfItem.vid = ? " + (" AND ShelfItem.show = 1 " + " AND ShelfItem.type = 0")
        /**
         * Hooks other code can replace: onBooksAdded runs after books are added, and onShelfSync
         * runs after a sync saved data with preloading enabled. Both do nothing by default.
         */
        internal var onBooksAdded: () -> Unit = {}
        internal var onShelfSync: () -> Unit = {}
        /**
         * Visible type 0 rows of a vid that are not pending delete: (offline & 2) <= 0 keeps
         * offline 1 or 4 and drops 2 or 6, and a NULL offline is kept. The variants below add an
         * archive filter and orderings.
         */
        private val sqlGetShelfList: String =
            "SELECT " + (ShelfItem.getQueryFields("archiveId", "readUpdateTime", "finishReading", "readProgress", "madarinLatin", "authorLatin", "type", "secret", "isTop", "intergrateAttr") + "," + Book.getQueryFields("id", "cover", "bookId", "title", "type", "bookStatus", "updateTime", "payType", "category", "soldout", "author", "ispub", "offlineStatus", "ttsOfflineStatus", "intergrateAttr", "otherType")) + " FROM ShelfItem JOIN Book ON ShelfItem.book = Book.id AND ShelfItem.vid = ? " + " AND ShelfItem.show = 1 " + " AND (ShelfItem.offline IS NULL OR (ShelfItem.offline & 2) <= 0) AND ShelfItem.type = 0"
        /**
         * Bound as (vid, archiveId); pinned items first, then most recently read, then idx.
         */
        private val sqlGetShelfListOrderedByArchiveId: String = sqlGetShelfList + " AND ShelfItem.archiveId = ? " + (" ORDER BY ShelfItem.isTop DESC, ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")
        private val sqlGetShelfListOrdered: String = sqlGetShelfList + " ORDER BY ShelfItem.isTop DESC, ShelfItem.readUpdateTime DESC"
        private val sqlGetShelfBookListWithArchive: String = (sqlGetShelfList + " ORDER BY ShelfItem.isTop DESC, ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")
        /**
         * Existence check that ignores rows pending delete; bound as (vid, bookId, type).
         */
        private const val sqlIsBookInShelf = "SELECT EXISTS ( SELECT 1 FROM ShelfItem JOIN Book ON ShelfItem.vid = ?  AND (ShelfItem.offline IS NULL OR (ShelfItem.offline & 2) <= 0) AND ShelfItem.book = Book.id AND Book.bookId = ?  AND ShelfItem.type = ? ) AS isexist"
        /**
         * Archive folders not pending delete, archive 0 left out, in archiveId order.
         */
        private val sqlQueryArchives: String = ("SELECT " + Archive.getAllQueryFields() + " FROM Archive WHERE ((Archive.offline&2) <= 0  OR Archive.offline IS NULL)  AND Archive.archiveId != 0 ORDER BY Archive.archiveId")
        private const val sqlModifyShelfOfflineAttr = "UPDATE ShelfItem SET offline = ((ShelfItem.offline|(?))&~(?)) WHERE ShelfItem.vid = ? AND ShelfItem.book IN (#bookIdList) AND ShelfItem.type = ? "
        private const val sqlQueryShelfPdfBookId = "SELECT Book.bookId FROM ShelfItem JOIN Book ON ShelfItem.book = Book.id WHERE Book.type = 11 AND (Book.otherType IS NULL OR INSTR(Book.otherType, 'epub') = 0)  ORDER BY ShelfItem.readUpdateTime DESC"
        private const val sqlRemoveShelfByVid = "DELETE FROM ShelfItem WHERE ShelfItem.vid = ?"
        private const val sqlRemoveShelfItems = "DELETE FROM ShelfItem WHERE ShelfItem.vid = ?  AND ShelfItem.type = ?  AND ShelfItem.book IN (SELECT Book.id FROM Book WHERE Book.bookId IN (#bookIdList))"
        private const val sqlReplaceShelfItemOfflineAttr = "UPDATE ShelfItem SET offline = ?  WHERE ShelfItem.vid = ?  AND ShelfItem.type = ?  AND ShelfItem.book IN (#bookIdList)"
        private const val sqlSetShelfItemUpdated = "UPDATE ShelfItem SET intergrateAttr = intergrateAttr | 2 WHERE ShelfItem.book = ?  AND type = ? "
        /**
         * Takes an IN clause as suffix; moves the shelf rows of deleted archives back to archive
         * 0.
         */
        private const val sqlUnArchiveShelf = "UPDATE ShelfItem SET archiveId =  0 WHERE archiveId IN "
        /**
         * Type 1 rows of a vid whose Book.id is in the #bookIdList written into the text.
         */
        private val sqlQueryGetRelatedLectureShelfByBookId: String =
            "SELECT " + (ShelfItem.getAllQueryFields() + "," + ShelfServiceModule.sqlBookBriefItems.invoke().toString()) + " FROM ShelfItem JOIN Book ON ShelfItem.book = Book.id WHERE Book.id IN (#bookIdList) " + " AND ShelfItem.type = 1 AND ShelfItem.vid = ? "
        private val sqlGetShelfBookListWithArchiveForSyncUpdate: String = (sqlGetShelfBookForPreload + " ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")
        /**
         * Template for deleteShelfItemInTransaction; bound as (vid, type).
         */
        private val sqlDeleteAndIgnoreByBookId =
                "DELETE FROM ShelfItem WHERE vid = ? AND type = ? AND bookId NOT IN "

        /**
         * Text after the last '/': "a/b/c" gives "c", and a name without '/' comes back whole.
         */
        public fun extractBookIdFromObjectName(objectName: String): String {
            return objectName.substringAfterLast('/')
        }

        /**
         * 生成本地书籍ID
         * @param uri 书籍的uri
         */
        public fun generateLocalBookId(uri: String?): String {
            // A null uri gives an empty id.
            if (uri == null) {
                return ""
            }
            var decodeUrl: String?
            try {
                // Percent-escapes are decoded as UTF-8 and '+' becomes a space, so "a%20b" gives
                // "a b"; if the charset is refused, the uri is kept as it came.
                decodeUrl = URLDecoder.decode(uri, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                decodeUrl = uri
            }
            // The id is LOCAL_BOOK_ID_PREFIX followed by the decoded uri; getRawUriFromLocalBookId
            // strips the prefix again.
            return ServiceHolder.bookHelper.LOCAL_BOOK_ID_PREFIX + decodeUrl
        }

        public fun getFileNameFromLocalBookId(bookId: String): String {
            // Uploaded books have no local file name; other books give the part after the last
            // '/'.
            return if (ServiceHolder.bookHelper.isUploadedBook(bookId)) "" else bookId.substringAfterLast('/')
        }

        public fun getPathFromLocalBookId(bookId: String): String {
            val rawUri: String = getRawUriFromLocalBookId(bookId)
            return if (rawUri.startsWith("file")) rawUri.substring(7) else ""
        }

        public fun getRawUriFromLocalBookId(bookId: String): String {
            // Strips the length of LOCAL_BOOK_ID_PREFIX without comparing the text; an id not
            // longer than the prefix gives "".
            return if (bookId.length > ServiceHolder.bookHelper.LOCAL_BOOK_ID_PREFIX.length) bookId.substring(ServiceHolder.bookHelper.LOCAL_BOOK_ID_PREFIX.length) else ""
        }
    }

    /**
     * Deletes the vid's type 0 rows chosen by sqlDeleteAndIgnoreByBookId inside one transaction
     * and tells ShelfWatcher listeners. An empty vid or no ids ends early with nothing changed.
     */
    private fun deleteShelfItemInTransaction(vid: String, ignoreBookIds: List<String>?) {
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            WRLog.log(Log.INFO, TAG, "deleteShelfItem: " + vid + ", ignoreBookIds="
                    + ignoreBookIds?.size.toString())
            // Returning inside try still runs finally, so the transaction is always ended; without
            // setTransactionSuccessful nothing is committed.
            if (invalidCondition(ignoreBookIds, vid)) return
            val sql: String = getSqlWithInClause(
                    ignoreBookIds!!, sqlDeleteAndIgnoreByBookId)
            // The ids are written in by getSqlWithInClause; only vid and type 0 are bound.
            db.execSQL(sql,
                    arrayOf<Any>(vid, 0))
            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
            // Marked successful only after the watcher call, so an exception thrown by a listener
            // rolls the delete back.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Server half of a rename. On success it resets the archive's offline mark to 0 locally and
     * emits true. Otherwise it emits false, and the ARCHIVE_OFFLINE_MODIFY mark set by
     * ArchiveDirsStorage stays for resendOfflineArchive.
     */
    private fun doRenameArchive(row: Int, name: String): Observable<Boolean> {
        return RenameArchive(row, name, mutableListOf(), mutableListOf())
                .map({ res ->
                    if (res != null && res.isSuccess) {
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

    /**
     * Server half of a removal. Local books never go to the server, but every id in bookIds is
     * removed from the local table once DeleteBook emits. Albums are removed locally as type 3
     * rows named ALBUM_<id>. An error from DeleteBook skips the local delete and reaches the
     * caller.
     */
    private fun doRemoveShelfItem(bookIds: List<String>, albumIds: List<String>,
                                  archiveIds: List<Int> = emptyList()): Observable<Boolean> {
        val filteredBookIds: MutableList<String> = mutableListOf()
        for (bookId in bookIds) {
            if (!ServiceHolder.bookHelper.isLocalBook(bookId)) {
                filteredBookIds.add(bookId)
            }
        }
        val observer = DeleteBook(filteredBookIds, albumIds, archiveIds)
        WRLog.log(Log.DEBUG, TAG, "remove books $bookIds remove albums $albumIds archiveIds $archiveIds")
        // The emitted value is ignored: any emission counts as success.
        return observer.map({
            val bookToRemove = albumIds.mapTo(ArrayList(albumIds.size)) {
                "ALBUM_$it"
            }
            afterRemoveShelfItems(bookIds, archiveIds, bookToRemove)
            true
        })
    }

    /**
     * Deletes the archive on the server. Only a success result removes the Archive row and moves
     * its shelf rows to archive 0 (deleteArchives); otherwise the ARCHIVE_OFFLINE_DELETE mark
     * stays.
     */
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

    /**
     * Server half of archiveShelf: success clears offline bit 4 on the book rows (type 0) and
     * album rows (type 3), and failure emits false and keeps the bit. Errors are logged and still
     * passed on.
     */
    private fun doArchiveShelf(bookIds: List<String>, albumIds: List<String>,
                               archiveId: Int, archiveName: String): Observable<Boolean> {
        WRLog.log(Log.DEBUG, TAG, "doArchiveShelf: " + albumIds.joinToString())
        return Archive(bookIds, albumIds, archiveId, archiveName)
                .map {
                    WRLog.log(Log.DEBUG, TAG, "doArchiveShelf: res=" + it)
                    if (it != null && it.isSuccess) {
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

    /**
     * Turns syncMyShelfWithSuspend into an Observable on shelfServiceCoroutineScope. retryWhen
     * resubscribes on error, which runs the whole suspend block again; canBreakpoint is true, so a
     * rerun can resume from the saved offset.
     */
    private fun exeSyncMyShelf(vid: String, forceRefresh: Boolean = false): Observable<Pair<Boolean, Boolean>> {
        WRLog.log(Log.INFO, TAG, "syncMyShelf: $vid")
        val retryWithDelay = RetryWithDelay(3, 100)
        return shelfServiceCoroutineScope.createByScope {
            // A fresh sync may resume an interrupted one; the retry count so far is logged.
            syncMyShelfWithSuspend(vid, this, true, retryWithDelay.retryCount, forceRefresh)
        }.retryWhen(retryWithDelay)
    }

    /**
     * Turns one fetched batch into a ShelfList, joined with the original list's data and archives,
     * and saves it through saveSyncRemoteList. It returns true without writing when the batch has
     * no data and every requested id came back empty. Otherwise it returns the save result, which
     * is false for an empty ShelfList.
     */
    suspend fun executeSave(shelfDataInfoList: ShelfDataInfoList, originArchiveList: List<ArchiveData>?,
                                    list: ShelfList?, vid: String, isNotifyShelfUpdated: Boolean,
                                    isPreloadResource: Boolean): Boolean {
        val startTime = System.currentTimeMillis()
        WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend emptyInfoIds size=" + shelfDataInfoList.emptyInfoIds.size
                + "， shelfList.data.size=" + (list?.data?.size ?: "null")
                + ", shelfDataInfoList.books.size=" + shelfDataInfoList.books.size)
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

    /**
     * Fetches book data for the Book-type ids in list through GetShelfDataInfo. A list up to
     * SHELF_SYNC_BOOK_COUNT goes in one request; a larger one is split into concurrencyCount
     * chunks of originSyncCount, run as parallel async jobs in scope and merged with plus.
     * Failures are stored in logCoroutineException through the toSuspend callback.
     */
    suspend fun executeShelfCgi(list: List<ShelfIndexIdInfo>, concurrencyCount: Int, originSyncCount: Int,
                                        scope: CoroutineScope): ShelfDataInfoList {
        val startTime = System.currentTimeMillis()
        if (list.size > ShelfServiceModule.SHELF_SYNC_BOOK_COUNT) {
            // large shelves are fetched in chunks of originSyncCount, the last chunk takes the rest
            val asyncJobs = HashMap<Int, Deferred<ShelfDataInfoList>>()
            var shelfDataInfoList = ShelfDataInfoList().apply {
                indexIdList = list
            }
            // With originSyncCount 50 and concurrencyCount 3, 130 ids give chunks 0–50, 50–100 and
            // 100–130, and 200 ids give 0–50, 50–100 and 100–200, the last chunk taking the rest.
            // With 40 ids, chunks starting at 50 or later are skipped.
            for (i in 0 until concurrencyCount) {
                val start = i * originSyncCount
                var end = (i + 1) * originSyncCount
                if (list.size >= start) {
                    if (end > list.size || i == concurrencyCount - 1) {
                        end = list.size
                    }
                    val concurrencyList = list.subList(start, end)
                    val asyncJob = scope.async {
                        // Only Book-type entries are requested; other index types get no data.
                        val bookIds = concurrencyList
                                .filter { it.type == IndexIdType.Book.type }
                                .map { it.bookId }
                        val result = GetShelfDataInfo(bookIds).toSuspend(WRSchedulers.retrofit()) {
                            WRLog.log(Log.ERROR, TAG, "syncMyShelfWithSuspend GetShelfDataInfo failed, error=$this")
                            logCoroutineException = this
                        }
                        // The indexIdList of each chunk result is the whole list passed in, not
                        // the chunk.
                        result.indexIdList = list
                        result
                    }
                    asyncJobs[i] = asyncJob
                }
            }
            // Awaits the jobs one by one and folds their results into one list.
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
            WRLog.log(Log.ERROR, TAG, "syncMyShelfWithSuspend GetShelfDataInfo failed, error=$this")
            logCoroutineException = this
        }
        // indexIdList records the ids asked for; after the final save, shelfSyncBook adds its size
        // to the request offset.
        remoteShelfDataInfoList.indexIdList = list
        WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend executeShelfCgi GetShelfDataInfo speed time="
                + (System.currentTimeMillis() - startTime))
        return remoteShelfDataInfoList
    }

    /**
     * Logs any sync error and composes the stream with TransformerShareTo under the key "myshelf".
     */
    private fun <T> executeSyncRemoteList(obs: Observable<T>): Observable<T> {
        return obs.doOnError {
            WRLog.log(Log.ERROR, TAG, "executeSyncRemoteList failed", it)
        }.compose(TransformerShareTo<T>("myshelf"))
    }

    /**
     * Logs a failed background sync started from prepareLocalMyShelf.
     */
    private fun logSyncShelfError(throwable: Throwable) {
        WRLog.log(Log.ERROR, TAG, "sync shelf", throwable)
    }

    /**
     * Copies cursor rows into archive until it holds count books. The cursor must already be on
     * its first row, as getArchiveByArchiveId checks with moveToFirst, because the do-while reads
     * before it moves. Rows the shelf does not show count in totalBookNum but are not added, and
     * only type 0 rows are added. Returning early on the count skips the final log.
     */
    private fun fillArchive(cursor: Cursor, archive: ArchiveBooks?, count: Int) {
        var bookNum = 0
        var totalBookNum = 0
        val shelfItemCursorIndex = cursor.getColumnIndex("ShelfItem.id".replace(".", "_"))
        val bookCursorIndex = cursor.getColumnIndex("Book.id".replace(".", "_"))
        do {
            // A null archive counts as 0 books, so with count ≥ 1 every row is read.
            if ((archive?.count ?: 0) >= count) {
                return
            }

            val bookAndShelfItem = ShelfCache.getBookAndShelfItem(cursor, shelfItemCursorIndex, bookCursorIndex)
            val shelfItem = bookAndShelfItem.second
            val book = ShelfBook()
            book.cloneFrom(bookAndShelfItem.first)
            totalBookNum++
            if (isSupportForShelfShow(book)) {
                bookNum++
                if (shelfItem.type == 0) {
                    book.archiveId = shelfItem.archiveId
                    book.readUpdateTime = shelfItem.readUpdateTime
                    book.setReadingFinished(shelfItem.finishReading)
                    // Finished books show 100; for others, bookHelper derives the progress from
                    // the stored readProgress.
                    book.readingProgress = if (book.isFinishReading) 100 else ServiceHolder.bookHelper.getBookReadProgress(book, shelfItem.readProgress)
                    book.offlineBook = ServiceHolder.offlineDownload.getOfflineBook(book.bookId)
                    book.titleLatin = shelfItem.madarinLatin
                    book.authorLatin = shelfItem.authorLatin
                    // The book stays secret if either the shelf row or the book says so.
                    book.secret = shelfItem.secret > 0 || book.secret
                    book.setPaid(shelfItem.paid)
                    book.isUpdate = shelfItem.update
                    book.shelfType = shelfItem.type
                    book.isTop = shelfItem.isTop
                    archive?.add(book)
                }
            }
        } while (cursor.moveToNext())
        WRLog.log(Log.INFO, TAG, "fillArchive: num=$bookNum, num1=$totalBookNum")
    }

    /**
     * Reads the archive folders on every access, with no caching: rows not pending delete, archive
     * 0 left out, in archiveId order.
     */
    private val archiveList: List<Archive>
        get() {
            val cursor = readableDatabase.rawQuery(sqlQueryArchives, EMPTY_STRING_ARRAY)
            val result = LinkedList<Archive>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val archive = Archive()
                        archive.convertFrom(it)
                        result.add(archive)
                    } while (it.moveToNext())
                }
            }
            return result
        }

    /**
     * Archives with a pending server change, read fresh on every access; resendOfflineArchive
     * sends them.
     */
    private val archivesOffline: List<Archive>
        get() {
            val cursor = readableDatabase.rawQuery(sqlQueryArchiveOffline, EMPTY_STRING_ARRAY)
            val result = ArrayList<Archive>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val archive = Archive()
                        archive.convertFrom(it)
                        result.add(archive)
                    } while (it.moveToNext())
                }
            }
            return result
        }

    /**
     * The same rows as archiveList, keyed by archiveId.
     */
    private val getAllArchives: Map<Int, Archive>
        get() {
            val cursor = readableDatabase.rawQuery(sqlQueryArchives, EMPTY_STRING_ARRAY)
            val result = hashMapOf<Int, Archive>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val archive = Archive()
                        archive.convertFrom(it)
                        result[archive.archiveId] = archive
                    } while (it.moveToNext())
                }
            }
            return result
        }

    /**
     * Builds the home shelf: archive 0 first, always present, then each folder in archiveId order,
     * with its name and pin state from the Archive table. Each holds at most count books. Folders
     * without books are dropped, but archive 0 is kept even when empty.
     */
    private fun getHomeShelf(vid: String, count: Int = Int.MAX_VALUE): HomeShelf {
        val homeShelf = HomeShelf()
        homeShelf.addArchiveBooks(getArchiveByArchiveId(vid, 0, count))
        val archiveList = this.archiveList
        for (archive in archiveList) {
            val archiveWithBooks = getArchiveByArchiveId(vid, archive.archiveId, count)
            archiveWithBooks?.archiveName = archive.name
            archiveWithBooks?.isTop = archive.isTop
            homeShelf.addArchiveBooks(archiveWithBooks)
        }
        return HomeShelf(homeShelf.archiveLists
                .filter {
                    !(it.isEmpty() && it.archiveId != 0)
                }.toMutableList())
    }

    /**
     * 把书单当作books加入到书架
     */
    private fun getHomeShelfWithArchiveBooks(vid: String, count: Int): HomeShelf {
        // Each non-empty folder is also added as a single entry in archive 0's list, so the home
        // view shows folders among its books; the list is then re-sorted by pin state and read
        // time. An empty shelf is returned as built.
        val homeShelf = getHomeShelf(vid, count)
        if (homeShelf.isEmpty) {
            return homeShelf
        }

        var systemArchive = homeShelf.getArchiveById(0)
        // If no archive 0 is found, a new one is put at the front.
        if (null == systemArchive) {
            systemArchive = ArchiveBooks(0).apply { archiveName = "书架" }
            homeShelf.archiveLists.add(0, systemArchive)
        }
        val books = systemArchive.list
        homeShelf.archiveLists.filter { !it.isEmpty() && it.archiveId != 0 }.forEach {
            books.add(it)
        }

        books.sortWith(ShelfBookIsTopAndReadUpdateTimeComparator())
        return homeShelf
    }

    /**
     * Returns homeShelf unchanged at once and starts two side tasks whose errors are swallowed: a
     * size check that may trim or resync the shelf, and cover preloading.
     */
    private fun prepareLocalMyShelf(vid: String, homeShelf: HomeShelf): HomeShelf {
        // 条件判断
        Observable.fromCallable {
            // fromCallable with no subscribeOn runs this block on the calling thread during
            // subscribe(), before the method returns.
            val originBookList = homeShelf.getTotalBookList()
            val originBookListSize = originBookList.size
            WRLog.log(Log.INFO, TAG, "getLocalMyShelf 1: $vid, originBookList.size=$originBookListSize, originBookList=${originBookList.map { it.bookId }.take(20)}")
            Collections.sort(originBookList, ShelfBookIsTopAndReadUpdateTimeComparator())
            WRLog.log(Log.INFO, TAG, "getLocalMyShelf 2: $vid, originBookList.size=$originBookListSize, originBookList=${originBookList.map { it.bookId }.take(20)}")
            // 如果书太多可以执行一下删除
            if(originBookList.size > ShelfServiceModule.BIG_SHELF_BOOK_CRITICAL_COUNT) {
                // Above BIG_SHELF_BOOK_CRITICAL_COUNT books, the first that many ids after the
                // sort are passed as ignoreBookIds to deleteShelfItem, which runs in the
                // background.
                deleteShelfItem(originBookList.map { it.bookId }.take(ShelfServiceModule.BIG_SHELF_BOOK_CRITICAL_COUNT), AccountManager.getInstance().currentLoginAccountVid)
            } else if (originBookList.size < 1000){
                val kvShelfIndexIdInfo = KVShelfIndexIdInfo(vid)
                if (kvShelfIndexIdInfo.shelfCount >= 1000 && System.currentTimeMillis() - syncMyShelfTime > intervalTime) {
                    syncMyShelf(vid, true).doOnNext {
                        syncMyShelfTime = System.currentTimeMillis()
                    }.subscribeOn(WRSchedulers.background())
                            .onErrorResumeNext {
                                logSyncShelfError(it)
                                Observable.empty<Boolean>()
                            }
                            .subscribe()
                }
            }
        }
                // 消费异常避免崩溃
                .onErrorResumeNext { Observable.empty<Nothing>() }
                .subscribe()

        // 预加载封面
        Observable.fromCallable {
            // Runs on the preload scheduler. It takes the first 500 entries with a bookId, expands
            // a folder entry into its first 36 books and fetches each cover blocking; the first
            // failure ends the rest.
            Observable.from(homeShelf.getCurArchiveBooks().list)
                    .filter { book ->
                        !book.bookId.isNullOrEmpty()
                    }
                    .take(500) // 只预加载前面500本书，那些往上拖得实在太远的书，就不预加载了
                    .flatMap { book -> if (book is ArchiveBooks) Observable.from(book.list.take(36)) else Observable.just(book) }
                    .map { ShelfServiceModule.imgLoadGetCover.invoke(ModuleContext.app.context, it.cover, SHELF_ITEM_COVER_SIZE).asObservable().toBlocking().toFuture().get() }
                    // 消费异常避免崩溃
                    .onErrorResumeNext { Observable.empty<Nothing>() }
                    .subscribe()
        }.subscribeOn(WRSchedulers.preload())
                // 消费异常避免崩溃
                .onErrorResumeNext { Observable.empty<Nothing>() }
                .subscribe()

        return homeShelf
    }

    /**
     * Shelf books to preload, in the order of sqlGetShelfBookListWithArchive. The loop stops
     * moving the cursor once maxCount books are kept. A book qualifies when it supports offline
     * reading and is not sold out, or is sold out but paid or chapter-paid.
     */
    private fun getMyShelfBookListForPreload(vid: String, maxCount: Int): List<Book> {
        val cursor = readableDatabase.rawQuery(sqlGetShelfBookListWithArchive, arrayOf(vid))
        val bookList = ArrayList<Book>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val shelfBook: ShelfBook = ShelfBook()
                    shelfBook.convertFrom(it)
                    if (isSupportOfflineBook(shelfBook) && (!isSoldOut(shelfBook) || shelfBook.isPaid() || shelfBook.isChapterPaid)) {
                        bookList.add(shelfBook)
                    }
                } while (bookList.size < maxCount && it.moveToNext())
            }
        }
        return bookList
    }

    /**
     * Every visible type 0 shelf book of vid as a plain Book with the preload columns, most
     * recently read first; this feeds the chapter update sync.
     */
    private fun getMyShelfBookListForSyncUpdate(vid: String): List<Book> {
        val cursor = readableDatabase.rawQuery(sqlGetShelfBookListWithArchiveForSyncUpdate, arrayOf(vid))
        val bookList = ArrayList<Book>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val shelfBook: Book = Book()
                    bookList.add(shelfBook)
                    shelfBook.convertFrom(it)
                } while (it.moveToNext())
            }
        }
        return bookList
    }

    /**
     * Asks the offline service whether the book's offlineStatus allows download.
     * getMyShelfBooksForPreload applies this after the list is capped, so fewer than count books
     * may come back.
     */
    private fun canOfflineForPreload(book: Book): Boolean {
        return ServiceHolder.offlineService().isCanOffline(book.offlineStatus)
    }

    /**
     * Type 1 shelf rows of the current account for the book and its relatedBookIds, each with its
     * Book attached; null when none match. The ids go into the SQL text as Book.generateId values.
     */
    private fun getRelatedBookLectureShelfItem(book: Book): List<ShelfItem>? {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        val bookIdStringBuilder = StringBuffer()
        bookIdStringBuilder.append(Book.generateId(book.bookId))
        if (null != book.relatedBookIds) {
            for (relatedId in book.relatedBookIds) {
                bookIdStringBuilder.append(",").append(Book.generateId(relatedId))
            }
        }
        val cursor = readableDatabase.rawQuery(sqlQueryGetRelatedLectureShelfByBookId.replace("#bookIdList", bookIdStringBuilder.toString()), arrayOf(vid))
        var list: MutableList<ShelfItem>? = null
        cursor?.let {
            try {
                if (cursor.moveToFirst()) {
                    list = ArrayList()
                    do {
                        val shelfItem = ShelfItem()
                        shelfItem.convertFrom(it)
                        val book = Book()
                        book.convertFrom(it)
                        shelfItem.book = book
                        list?.add(shelfItem)
                    } while (cursor.moveToNext())
                }
            } finally {
                it.close()
            }
        }
        return list
    }

    /**
     * Replaces the exact text "(#bookIdList)", parentheses included, in sql with an IN clause of
     * Book.generateId values built by SqliteUtil.getInClause.
     */
    private fun getSqlWithInClause(bookId: Iterable<String>, sql: String): String {
        val bookIdList: MutableList<String> = mutableListOf()
        bookId.forEach { bookIdList.add(Book.generateId(it).toString()) }
        return sql.replace("(#bookIdList)", SqliteUtil.getInClause(bookIdList))
    }

    /**
     * true when vid is empty or the ids are null or empty, meaning there is nothing to do.
     */
    private fun invalidCondition(bookIdList: Iterable<String>?, vid: String): Boolean {
        return vid.isEmpty() || bookIdList == null || !bookIdList.iterator().hasNext()
    }

    /**
     * Only type 0 books can count as updating; for those, bookHelper decides.
     */
    private fun ShelfBook.isUpdating() =
            this.shelfType == 0 &&
                    ServiceHolder.bookHelper.isUpdating(this)

    /**
     * Sets offline = (offline | addAttr) & ~eraseAttr on the vid's rows of one type: offline 5
     * with addAttr 0 and eraseAttr 4 becomes 1, and offline 1 with addAttr 4 becomes 5. A NULL
     * offline stays NULL, since bit operations on NULL give NULL in SQLite. Null or empty ids are
     * skipped, and if none remain nothing runs.
     */
    private fun modifyDBShelfItemOfflineAttr(vid: String, bookIds: Iterable<String>, addAttr: Int, eraseAttr: Int, type: Int) {
        val bookIdsInSQL = StringBuilder()
        val bookIdsInLog = StringBuilder("Modify shelf attr, bookIds:[")
        bookIds.forEach {
            if (it.isNullOrEmpty()) {
                return@forEach
            }
            if (bookIdsInSQL.isNotEmpty()) {
                bookIdsInSQL.append(",")
                bookIdsInLog.append(",")
            }
            bookIdsInSQL.append(Book.generateId(it))
            bookIdsInLog.append(it)
        }
        if (bookIdsInSQL.isEmpty()) {
            return
        }
        // The ids are written into the text; addAttr, eraseAttr, vid and type are bound as
        // strings.
        writableDatabase.execSQL("UPDATE ShelfItem SET offline = ((ShelfItem.offline|(?))&~(?)) " +
                "WHERE ShelfItem.vid = ? AND ShelfItem.book IN (#bookIdList) AND ShelfItem.type = ? "
                        .replace("#bookIdList", bookIdsInSQL.toString()),
                arrayOf(addAttr.toString(), eraseAttr.toString(), vid, type.toString()))
        bookIdsInLog.append(",addAttr:").append(addAttr)
                .append(",eraseAttr:").append(eraseAttr)
                .append(",type:").append(type)
        WRLog.log(3, TAG, bookIdsInLog.toString())
    }

    /**
     * Applies the add and erase masks to book rows (type 0) and to album rows (type 3, named
     * ALBUM_<id>); a null or empty vid does nothing.
     */
    private fun modifyShelfItemOfflineAttr(vid: String?, bookIds: Iterable<String>?, albumIds: Iterable<String>?, addAttr: Int, eraseAttr: Int) {
        vid ?: return
        if (vid.isNullOrEmpty()) {
            return
        }
        if (bookIds?.iterator()?.hasNext() == true) {
            modifyDBShelfItemOfflineAttr(vid, bookIds, addAttr, eraseAttr, 0)
        }
        if (albumIds?.iterator()?.hasNext() == true) {
            modifyDBShelfItemOfflineAttr(vid, albumIds.map { "ALBUM_$it" }, addAttr, eraseAttr, 3)
        }
    }

    /**
     * Writes one type 0 ShelfItem per book returned by listBooks, in archive 0, with readDate and
     * offline 1 (pending add), and emits them as one list. No ids emit a single null so that
     * callers that zip still proceed.
     */
    private fun saveBookToShelf(bookIds: List<String>?, type: Int, readDate: Date, updateSecret: Boolean): Observable<List<ShelfItem>> {
        if (bookIds.isNullOrEmpty()) {
            return Observable.just(null)
        }
        return ServiceHolder.bookService().listBooks(bookIds).compose(TransformerFlatten()).map {
            val currentAccountVid = AccountManager.instance.currentLoginAccountVid
            //如果添加到书架的书没有加密，替换加密属性为默认加密属性
            if (updateSecret && !it.secret) {
                val defaultSecret = ServiceHolder.accountSettingManager.addToShelfSecret
                it.secret = defaultSecret
                // The book row itself is saved only when its secret flag changes.
                it.updateOrReplace(writableDatabase)
            }
            if (it.bookId.isNullOrEmpty()) {
                // An empty id is reported, but the row is still written.
                WRCrashReport.reportToRDM("saveBookToShelf bookID is empty" + bookIds)
            }
            val shelfItemNew = ShelfItem()
            shelfItemNew.book = it
            shelfItemNew.vid = currentAccountVid
            shelfItemNew.type = type
            shelfItemNew.archiveId = 0
            shelfItemNew.readUpdateTime = readDate
            shelfItemNew.offline = 1

            shelfItemNew.updateOrReplaceAll(writableDatabase)
            ServiceHolder.userHelper.mandarinDomain(shelfItemNew)
            shelfItemNew
        }.toList()
    }

    /**
     * Emits a single Unit and writes nothing, giving the zip in addBooksToShelf its second value.
     */
    private fun saveAlbumToShelf(albumIds: List<String>?, readDate: Date, updateSecret: Boolean): Observable<Unit> {
        return Observable.just(Unit)
    }

    /**
     * Stores a synced ShelfList for vid through its handleResponse, then stamps SHELF_UPDATE_TIME,
     * optionally tells ShelfWatcher and optionally runs onShelfSync. A null or content-empty list
     * writes nothing and returns false.
     */
    private fun saveSyncRemoteList(vid: String, bl: ShelfList?, isNotifyShelfUpdated: Boolean = true, isPreloadResource: Boolean = true): Boolean {
        if (bl != null && !bl.isContentEmpty()) {
            bl.vid = vid
            bl.handleResponse(writableDatabase)
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            if (isNotifyShelfUpdated) {
                //通知UI更新
                Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
            }
            WRLog.log(4, "PreloadManager", "syncMyShelf call preloadResource")
            if (isPreloadResource) {
                onShelfSync()
            }
            return true
        }
        return false
    }

	/**
	 * 同步书籍数据 并、存储数据
	 * 同步数据和存储数据 并发开启
	 *
	 * @param oldIndexIds
	 * @param list
	 * @param kvInfo
	 * @param vid
	 * @param remoteSynckey
	 * @param scope
	 * @return 是否成功
	 */
	private suspend fun shelfSyncBook(
			oldIndexIds: List<ShelfIndexIdInfo>,
			isBreakpoint: Boolean,
			list: ShelfList,
			kvInfo: KVShelfIndexIdInfo,
			vid: String,
			remoteSynckey: Long,
			scope: CoroutineScope,
			retryCount: Int,
			isFullRequest: Boolean): Boolean{
		// Batches are pipelined: while batch n is fetched, batch n-1 is saved, and the last
		// fetched batch is saved after the loop. requestOffset counts the ids saved so far and
		// goes into kvInfo, so a later run can resume.
		val shelfSpeedStartUpTime = System.currentTimeMillis()
		val alreadyRequestOffset = kvInfo.alreadyRequestOffset
		WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend shelfSyncBook, $remoteSynckey, $alreadyRequestOffset, ${oldIndexIds.size}, $isBreakpoint, $retryCount, $isFullRequest")
		// 1、获取书籍index数据
		// 断点续传时从上次断开的index继续请求
		val indexIds = ((if (isBreakpoint) oldIndexIds.subList(alreadyRequestOffset, oldIndexIds.size) else oldIndexIds)
			.take(ShelfServiceModule.BIG_SHELF_BOOK_CRITICAL_COUNT))
		// 书籍下载请求偏移量
		var requestOffset = if (!isBreakpoint) 0 else alreadyRequestOffset
		val archiveList: List<ArchiveData>? = list.archiveList
		var shelfDataInfoListChannel = ShelfDataInfoList()
		var needSaveLastBatchData = false
		var result = true
		// With no ids, the ShelfList (archives, removals) is saved as it is, and that save is the
		// result.
		if (indexIds.isEmpty()) {
			WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend indexIds is null")
			// 为空 直接存本地完事
			result = saveSyncRemoteList(vid, list)
		} else {
			// 2、同步书籍数据 并、存储数据
			// 同步数据和存储数据 并发开启
			val originSyncCount = ShelfServiceModule.SECOND_BATCH_SHELF_SYNC_BOOK_COUNT
			// length is both the number of parallel chunks per request and the batch multiplier:
			// each batch holds up to originSyncCount × 3 ids, which executeShelfCgi splits back
			// into 3 chunks.
			val length = 3
			val syncCount =  originSyncCount * length
			WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend indexIds=${indexIds.size}，originSyncCount=$originSyncCount, syncCount=${syncCount}")
			// A resumed run cuts indexIds into batches with averageAssignFixLength; a fresh run
			// uses segmentAssignFixLength with SHELF_SYNC_BOOK_COUNT. Both get syncCount.
			val listS = if(isBreakpoint) indexIds.averageAssignFixLength(syncCount) else indexIds.segmentAssignFixLength(ShelfServiceModule.SHELF_SYNC_BOOK_COUNT, syncCount)
			for ((index, item) in listS.withIndex()) {
				WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend list=${item.size}")
				val startUpTime = System.currentTimeMillis()
				if (item.isNotEmpty()) {
					// The first batch is only fetched, as nothing earlier needs saving;
					// firstExecute is set when the whole run is under the critical count.
					if (index == 0) {
						shelfDataInfoListChannel = executeShelfCgi(item, length, originSyncCount, scope).apply {
							firstExecute = indexIds.size < ShelfServiceModule.BIG_SHELF_BOOK_CRITICAL_COUNT
							this.isBreakpoint = isBreakpoint
						}
						WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend first GetShelfDataInfo speed time=${System.currentTimeMillis() - startUpTime}")
					} else {
						// 存储上一批数据
						// The save job reads the batch and advances the offset through these holders.
						val savingBatch = kotlin.jvm.internal.Ref.ObjectRef<ShelfDataInfoList>().also { it.element = shelfDataInfoListChannel }
						val offsetRef = kotlin.jvm.internal.Ref.IntRef().also { it.element = requestOffset }
						// The save of the previous batch and the fetch of this one start together
						// in scope. The save is awaited first and its offset read back from
						// offsetRef, then the fetched batch becomes the next one to save.
						val shelfDataInfoListDeferred = scope.async {
							return@async shelfSyncBookSaveJob(savingBatch, archiveList, list, vid,
									offsetRef, kvInfo, index, isBreakpoint, indexIds, remoteSynckey)
						}
						// 获取书籍
						val begin = scope.async {
							return@async executeShelfCgi(item, length, originSyncCount, scope).apply {
								this.isBreakpoint = isBreakpoint
							}
						}
						// 获取结果
						needSaveLastBatchData = shelfDataInfoListDeferred.await()
						requestOffset = offsetRef.element
						shelfDataInfoListChannel = begin.await()
						// A failed save makes result false, and the check below ends the loop.
						result = needSaveLastBatchData && result
					}
				} else {
					// An empty batch is skipped and leaves needSaveLastBatchData as it was.
					continue
				}
				// 是否为最后一批数据
				needSaveLastBatchData = index == listS.size - 1

				// After each batch, needSaveLastBatchData is true only at the last index, so the
				// fetched but unsaved final batch is handled after the loop; a break before the
				// last index leaves it false and that batch unsaved.
				if (!result) {// 失败的直接结束
					break
				}
				val speedTime = System.currentTimeMillis()- startUpTime
				WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend saveSyncRemoteList speed time=$speedTime, requestOffset=$requestOffset")
			}
		}
		// 3、最后一分数据存储
		if (needSaveLastBatchData) {
			WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend needSaveLastBatchData")
			// lastExecute marks this batch as the final save of the run.
			shelfDataInfoListChannel.lastExecute = true
			val saveResult = executeSave(shelfDataInfoListChannel, archiveList, list, vid, true, true)
			if (saveResult) {
				// With offset 300 and a final batch of 150 ids, the offset becomes 450.
				requestOffset+=shelfDataInfoListChannel.indexIdList.size
				// Only a fresh run records the full id list, the synckey and the archives; a
				// resumed run keeps those and only moves the offset.
				if (!isBreakpoint) {
					kvInfo.indexIds = indexIds.toMutableList()
					kvInfo.remoteSynckey = remoteSynckey
					kvInfo.archiveList = (archiveList ?: emptyList()).toMutableList()
				}
				kvInfo.alreadyRequestOffset = requestOffset
				kvInfo.update()
			}
			result = saveResult && result
		}
		val speedTime = System.currentTimeMillis() - shelfSpeedStartUpTime
		WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend shelf syncbook and save db speedTime=$speedTime")
		// 4、存储 同步key 到 kv
		if (result) {
			WRLog.log(Log.INFO, TAG, "syncMyShelfWithSuspend shelf syncbook finish, save synckey to kv, remoteSynckey=$remoteSynckey")
			// Reached only when every save succeeded; resetWith takes remoteSynckey.
			kvInfo.resetWith(remoteSynckey)
			// 全量请求后清除不在 indexIds 中的书架数据
			if (isFullRequest && indexIds.size >= ShelfServiceModule.BIG_SHELF_BOOK_CRITICAL_COUNT) {
				// The run's indexIds, capped at BIG_SHELF_BOOK_CRITICAL_COUNT, are passed as
				// ignoreBookIds; this happens only for a full request that hit the cap.
				deleteShelfItem(indexIds.map{it.bookId}, AccountManager.getInstance().getCurrentLoginAccountVid())
			}
		}
		WRLog.log(Log.INFO, TAG, "shelfSyncBook syncMyShelfWithSuspend result=$result, speedTime=${System.currentTimeMillis() - shelfSpeedStartUpTime}")
		return result
	}

    /**
     * Reads the current account's shelf books for the chapter sync from the ShelfService
     * registered with WRKotlinService; service only supplies the vid.
     */
    private fun syncAllBookChapterInfoInShelfFetch(service: ShelfService, l: Long?): List<Book> {
        val shelfService = WRKotlinService.of<ShelfService>(ShelfService::class.java)
        val myShelfBookListForSyncUpdate = shelfService.getMyShelfBookListForSyncUpdate(service.currentUserVid)
        return myShelfBookListForSyncUpdate
    }

    /**
     * Wraps the list in a LinkedList so that syncChapterUpdateInfo can poll it as a queue.
     */
    private fun syncAllBookChapterInfoInShelfSync(service: ShelfService, list: List<Book>): Observable<BookUpdateList> {
        return service.syncChapterUpdateInfo(LinkedList(list))
    }

    // Requests updates in batches of up to 100 books and recurses until the queue is drained.
    private fun syncChapterUpdateInfo(bookQueue: Queue<Book>): Observable<BookUpdateList> {
        var syncKey: Long = 0
        // An empty queue ends the recursion with an empty Observable, so the chain as a whole
        // emits no items; its work is the database writes in doOnNext.
        if (bookQueue.size == 0) {
            return Observable.empty()
        }
        val bookIds = ArrayList<String>()
        val lIdxs = ArrayList<Int>()
        val syncKeys = ArrayList<Long>()
        val bookHashMap: MutableMap<String, Book?> = HashMap()
        // Books of other types are polled and dropped without taking a slot, so a batch gathers up
        // to 100 eligible books or ends when the queue runs out.
        while (bookQueue.size > 0 && bookIds.size < 100) {
            val book = bookQueue.poll()
            if (book != null) {
                val bookId = book.getBookId()
                // Text and network novels send their last chapter index; MP articles, story feeds
                // and MP subscribe, collect and floating books send 0 and rely on the synckey.
                if (isTxt(book) || isNetworkNovel(book)) {
                    lIdxs.add(book.getLastChapterIdx())
                    bookIds.add(bookId)
                    bookHashMap.put(bookId, book)
                } else if (isMPArticle(book)) {
                    lIdxs.add(0)
                    bookIds.add(bookId)
                    bookHashMap.put(bookId, book)
                } else if (isStoryFeedBook(book) || isMpSubscribe(book) || isMpCollect(book) || isMpFloating(book)) {
                    lIdxs.add(0)
                    bookIds.add(bookId)
                    bookHashMap.put(bookId, book)
                }
            }
        }
        val get = ServiceHolder.chapterService.invoke() as ChapterServiceInterface
        val infoHashMap = get.getBookChapterInfoByBookIds(bookHashMap.keys.toList())
        // syncKeys line up with bookIds by index; a book with no stored BookChapterInfo sends 0.
        for (bookId2 in bookIds) {
            val bookChapterInfo = infoHashMap.get(bookId2)
            if (bookChapterInfo != null) {
                syncKey = bookChapterInfo.syncKey
            } else {
                syncKey = 0
            }
            syncKeys.add(syncKey)
        }
        val observable = (ServiceHolder.bookService.invoke() as BookServiceInterface).getBookUpdate(bookIds, lIdxs, syncKeys).doOnNext(object : Action1<BookUpdateList> {
            override fun call(bookUpdateList: BookUpdateList) {
                val writableDatabase = writableDatabase
                // All updates of one batch are written in one transaction.
                writableDatabase.beginTransaction()
                try {
                    var sendShelfChanged = false
                    val it = bookUpdateList.data.iterator()
                    while (it.hasNext()) {
                        val update = it.next()
                        val bookId = update.bookId
                        if (bookId == null || bookId.length == 0) {
                            continue
                        } else {
                            val book = bookHashMap.get(update.bookId!!)
                            val chapterChanged = if (isTxt(book) || isNetworkNovel(book)) {
                                var chapterInfo = infoHashMap.get(update.bookId!!)
                                if (chapterInfo == null) {
                                    chapterInfo = BookChapterInfo()
                                    chapterInfo.bookId = update.bookId
                                }
                                // With stored max 120, an update to 125 counts as a change; with a
                                // stored 0 (first sync) it does not count, but 125 is still
                                // stored.
                                val changed = update.lastChapterIdx > chapterInfo.maxChapterIdx && chapterInfo.maxChapterIdx != 0
                                chapterInfo.maxChapterIdx = update.lastChapterIdx
                                chapterInfo.updateOrReplace(writableDatabase)
                                changed
                            } else if (isMPArticleBook(book)) {
                                var chapterInfo = infoHashMap.get(update.bookId!!)
                                if (chapterInfo == null) {
                                    chapterInfo = BookChapterInfo()
                                    chapterInfo.bookId = update.bookId
                                }
                                // A change needs a stored synckey above 0 and a larger new one;
                                // the new synckey is stored either way.
                                val changed = chapterInfo.syncKey > 0 && update.synckey > chapterInfo.syncKey
                                chapterInfo.syncKey = update.synckey
                                chapterInfo.updateOrReplace(writableDatabase)
                                changed
                            } else if (isStoryFeedBook(book) || isMpSubscribe(book) || isMpCollect(book) || isMpFloating(book)) {
                                var chapterInfo = infoHashMap.get(update.bookId!!)
                                if (chapterInfo == null) {
                                    chapterInfo = BookChapterInfo()
                                    chapterInfo.bookId = update.bookId
                                }
                                val changed = chapterInfo.syncKey > 0 && update.synckey > chapterInfo.syncKey
                                chapterInfo.syncKey = update.synckey
                                chapterInfo.updateOrReplace(writableDatabase)
                                changed
                            } else {
                                false
                            }
                            sendShelfChanged = sendShelfChanged or chapterChanged
                            if (book != null) {
                                val updateTime = book.getUpdateTime()
                                val newUpdateTime = update.updateTime
                                val timeChanged: Boolean
                                // The server's updateTime is in seconds and the stored Date in
                                // milliseconds: a stored 5000 ms is 5 s, so a new value of 6
                                // replaces it, while 5 or less does not.
                                if (updateTime == null || updateTime.time / 1000 >= newUpdateTime) {
                                    timeChanged = false
                                } else {
                                    book.setUpdateTime(Date(TimeUnit.SECONDS.toMillis(newUpdateTime.toLong())))
                                    WRLog.log(
                                        4,
                                        TAG,
                                        "GetBookUpdate " + book.getBookId() + "," + updateTime + "," + book.getUpdateTime()
                                    )
                                    timeChanged = true
                                }
                                // A chapter change sets bit 2 of the shelf row's intergrateAttr
                                // through updateShelfItemUpdated.
                                if (chapterChanged) {
                                    this@ShelfService.updateShelfItemUpdated(book.getBookId(), 0, true)
                                }
                                if (timeChanged) {
                                    book.updateOrReplace(writableDatabase)
                                }
                            }
                        }
                    }
                    // Watchers are told at most once per batch.
                    if (sendShelfChanged) {
                        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                        Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
                    }
                    writableDatabase.setTransactionSuccessful()
                } finally {
                    writableDatabase.endTransaction()
                }
            }
        }).onErrorResumeNext(object : Func1<Throwable?, Observable<out BookUpdateList>> {
            // A batch error is logged and replaced with empty, which also skips the flatMap, so
            // books still in the queue are not requested in this run.
            override fun call(th: Throwable?): Observable<out BookUpdateList> {
                WRLog.log(6, TAG, "syncChapterInfo error", th)
                return Observable.empty()
            }
        }).flatMap(object : Func1<BookUpdateList?, Observable<out BookUpdateList>> {
            // Each batch result is swapped for the next batch's Observable, so batches run one
            // after another.
            override fun call(bookUpdateList: BookUpdateList?): Observable<out BookUpdateList> {
                return syncChapterUpdateInfo(bookQueue)
            }
        })
        val onErrorResumeNext = observable
        return onErrorResumeNext
    }

    /**
     * Casts the first item of a sync result pair to Boolean?.
     */
    private fun syncMyShelfFirst(pair: Pair<*, *>): Boolean? {
        val first = pair.first as Boolean?
        return first
    }

    /**
     * Logs both items of a sync result pair for vid.
     */
    private fun syncMyShelfNextLog(service: ShelfService, vid: String, pair: Pair<*, *>) {
        val first = pair.first
        val second = pair.second
        WRLog.log(
            Log.INFO,
            TAG,
            "syncMyShelf: " + vid + " next " + first + " ," + second
        )
    }

    private fun syncMyShelfErrorLog(service: ShelfService, vid: String, th: Throwable) {
        WRLog.log(
            Log.WARN,
            TAG,
            "syncMyShelf: " + vid + " error",
            th
        )
    }

    /**
     * Used with onErrorReturn, so a failed sync started this way emits false.
     */
    private fun syncMyShelfFromH5Error(th: Throwable): Boolean {
        Log.e("kzw h5", "Error syncMyShelfFromH5: $th")
        return false
    }

    /**
     * Runs one sync for vid and returns (success, isFullRequest); the second is true when no
     * finished synckey was stored. A resume runs when kv holds a remote synckey, an offset above 0
     * and more index ids than the offset, and canBreakpoint allows it. Otherwise it asks
     * SyncWithOnlyBookId for the ids since the stored synckey, or 0 when forced or none, and hands
     * them to shelfSyncBook. Any exception is rethrown as SyncMyShelfException.
     */
    suspend fun syncMyShelfWithSuspend(vid: String, scope: CoroutineScope, canBreakpoint: Boolean, retryCount: Int, forceRefresh: Boolean = false): Pair<Boolean, Boolean> {
        var allLocalNotFoundKey = false
        try {
            WRLog.log(4, TAG, "syncMyShelfWithSuspend vid=$vid, canBreakpoint=$canBreakpoint, retryCount=$retryCount, forceRefresh=$forceRefresh")
            val start = System.currentTimeMillis()
            val kvShelfIndexIdInfo = KVShelfIndexIdInfo(vid)
            var currentSynckey = if (forceRefresh) 0L else kvShelfIndexIdInfo.dataFinishSynckey
            WRLog.log(4, TAG, "syncMyShelfWithSuspend start ${kvShelfIndexIdInfo.remoteSynckey}, ${kvShelfIndexIdInfo.alreadyRequestOffset}, ${kvShelfIndexIdInfo.indexIds.size}")
            // With remoteSynckey 8, offset 300 and 900 stored ids, the remaining 600 are resumed
            // with the stored synckey and archives.
            if (kvShelfIndexIdInfo.remoteSynckey > 0 && kvShelfIndexIdInfo.alreadyRequestOffset > 0 && kvShelfIndexIdInfo.indexIds.size > kvShelfIndexIdInfo.alreadyRequestOffset && canBreakpoint) {
                val indexCount = kvShelfIndexIdInfo.indexIds.size
                allLocalNotFoundKey = kvShelfIndexIdInfo.dataFinishSynckey <= 0
                val shelfList = ShelfList()
                shelfList.archiveList = kvShelfIndexIdInfo.archiveList
                shelfList.synckey = kvShelfIndexIdInfo.remoteSynckey

                val result = shelfSyncBook(kvShelfIndexIdInfo.indexIds, true, shelfList, kvShelfIndexIdInfo, vid, kvShelfIndexIdInfo.remoteSynckey, scope, retryCount, allLocalNotFoundKey)
                // continue with a normal (non-breakpoint) sync after resuming the interrupted one
                syncMyShelfWithSuspend(vid, scope, false, retryCount)
                WRLog.log(4, TAG, "syncMyShelfWithSuspend breakpoint result=$result, speedTime=${System.currentTimeMillis() - start}")
                return Pair(result, allLocalNotFoundKey)
            }
            // A missing or non-positive key means a full request from 0.
            allLocalNotFoundKey = currentSynckey <= 0
            if (allLocalNotFoundKey) {
                currentSynckey = 0
            }

            WRLog.log(4, TAG, "syncMyShelfWithSuspend syncKey=$currentSynckey")

            val shelfSyncKeySpeedTime = System.currentTimeMillis()
            val shelfList = SyncWithOnlyBookId(currentSynckey).toSuspend(WRSchedulers.retrofit()) {
                // onError
                WRLog.log(6, TAG, "syncMyShelfWithSuspend SyncWithOnlyBookId failed, error=$this")
            }
            // Only Book-type ids not listed in removed are synced; null ids give an empty list.
            val bookIds = shelfList.bookIds?.filter {
                it.type == IndexIdType.Book.type && shelfList.removed?.contains(it.bookId) != true
            } ?: listOf()
            val tmpSynckey = shelfList.synckey
            shelfList.oriSynckey = tmpSynckey
            shelfList.oriLectureSynckey = 0
            // The server's book count is kept in kv; prepareLocalMyShelf and getMyShelfBookCount
            // read it.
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
            // The wrapper carries whether this was a full request along with the cause.
            throw SyncMyShelfException(allLocalNotFoundKey, realException)
        }
    }

    /**
     * Sets the archive's offline mark, such as 2 for a pending delete.
     */
    private fun updateArchiveOffline(id: Int, offline: Int) {
        val archive = Archive()
        archive.archiveId = id
        archive.offline = offline
        archive.update(writableDatabase)
    }

    // update read timestamp of the book's shelf item with the current time
    private fun updateBookTime(service: ShelfService, bookId: String, updateFirstOne: Boolean) {
        // No shelf row means no write and no notification; with updateFirstOne the row's update
        // flag is cleared too.
        val shelfItem = service.getBookShelfItem(service.currentUserVid, bookId)
        if (shelfItem != null) {
            shelfItem.setReadUpdateTime(Date())
            if (updateFirstOne) {
                shelfItem.setUpdate(false)
            }
            shelfItem.updateOrReplace(service.writableDatabase)
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
        }
    }

    /**
     * Stamps readDate on the type 1 row and clears its update flag; watchers are told even when
     * there is no row.
     */
    private fun updateLecturReadTime(service: ShelfService, bookId: String, readDate: Date) {
        val vid = service.currentUserVid
        val sqLiteDatabase = service.writableDatabase
        val shelfItem = service.getLectureShelfItem(vid, bookId)
        if (shelfItem != null) {
            shelfItem.setReadUpdateTime(readDate)
            shelfItem.setUpdate(false)
            shelfItem.update(sqLiteDatabase)
        }
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
        Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)

    }

    /**
     *  更新公众号书籍到书架条目。
     */
    private fun updateMPBookShelfItem(service: ShelfService, show: Int) {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        val shelfItem = service.getBookShelfItem(vid, ServiceHolder.bookHelper.MP_BOOK_ID)
        // Showing the book turns showWxMpBook on locally at once and pushes the setting in the
        // background, ignoring errors.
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
        // The row is written and watchers told only when show really changes.
        if (shelfItem != null && shelfItem.show != show) {
            shelfItem.show = show
            shelfItem.update(service.writableDatabase)
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
        }
    }

    /**
     * Built on subscription, reading the archives at that time.
     */
    override fun getHomeShelfArchiveBooks(): Observable<List<ArchiveBooks>> =
        Observable.fromCallable { homeShelfArchiveBooks() }

    /**
     * Returns null to fit Observable<Void?>; no row means nothing is written or announced.
     */
    private fun updateShelfBookReadTimeInDB(bookId: String, type: Int, readDate: Date): Void? {
        val currentLoginAccountVid = AccountManager.getInstance().currentLoginAccountVid
        val database = writableDatabase
        val shelfItem = getShelfItem(currentLoginAccountVid, bookId, type)
        if (shelfItem != null) {
            shelfItem.readUpdateTime = readDate
            shelfItem.update = false
            shelfItem.update(database)
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
        }
        return null
    }

    /**
     * A null book is handled as a null id.
     */
    override fun addBookToShelf(book: Book?, type: Int, checkShelfLimit: Boolean, promptId: String): Observable<Boolean> {
        return addBookToShelfByBookId(book?.bookId, type, checkShelfLimit, promptId)
    }

    /**
     * A null or empty id emits false at once, and so does type 3 (album). Any other type is added
     * as a type 0 row, with the account's default secret applied.
     */
    override fun addBookToShelfByBookId(bookId: String?, type: Int, checkShelfLimit: Boolean, promptId: String): Observable<Boolean> {
        if (bookId.isNullOrEmpty()) {
            WRLog.log(6, TAG, "bookId is null")
            return Observable.just(false)
        }
        WRLog.log(3, TAG, "addBookToShelf [$bookId] type:$type")
        return if (type == 3) {
            // Album items are not added through this path
            Observable.just(false)
        } else {
            addBooksToShelf(mutableListOf(bookId), null, promptId, true, checkShelfLimit)
        }
    }

    /**
     * Saves a local book straight into archive 0 as type 0; no offline mark is set and nothing
     * goes to the server.
     */
    override fun addLocalBookToBookShelf(localBook: Book) {
        val item = ShelfItem()
        item.book = localBook
        item.type = 0
        item.vid = AccountManager.getInstance().currentLoginAccountVid
        item.archiveId = 0
        item.readUpdateTime = Date(System.currentTimeMillis())
        item.updateOrReplaceAll(writableDatabase)
    }

    /**
     * Deletes the local rows after the server removal: books as type 0 and prefixed album ids as
     * type 3, then the archives, whose rows move to archive 0.
     */
    fun afterRemoveShelfItems(bookIds: List<String>, archiveIds: List<Int>, albumBookIds: List<String>) {
        val currentLoginAccountVid = AccountManager.getInstance().currentLoginAccountVid
        if (bookIds.isNotEmpty()) {
            removeShelfItems(bookIds, currentLoginAccountVid, 0)
        }
        if (albumBookIds.isNotEmpty()) {
            removeShelfItems(albumBookIds, currentLoginAccountVid, 3)
        }
        if (archiveIds.isNotEmpty()) {
            deleteArchives(archiveIds)
        }
    }

    /**
     * Local move of rows into or out of archiveId, books as type 0 and albums as type 3; null or
     * empty lists are skipped.
     */
    override fun archiveBooks(vid: String, bookIds: List<String>?, albumIds: List<String>?, archiveId: Int, toRemove: Boolean) {
        if (!bookIds.isNullOrEmpty()) {
            archiveDBBooks(bookIds, vid, 0, archiveId, toRemove)
        }
        if (!albumIds.isNullOrEmpty()) {
            // Album shelf items are stored with the "ALBUM_" prefix
            archiveDBBooks(albumIds.map { "ALBUM_$it" }, vid, 3, archiveId, toRemove)
        }
    }

    /**
     * On subscribe, the local move and pending mark come first (archiveShelfItems), then the
     * server request; the server gets an empty name for archive 0.
     */
    override fun archiveShelf(bookIds: List<String>, albumIds: List<String>, archiveId: Int, archiveName: String): Observable<Boolean?> {
        WRLog.log(3, TAG, "bookIds:$bookIds, archiveShelf:$archiveId, archiveName:$archiveName")
        return doArchiveShelf(bookIds, albumIds, archiveId, if (archiveId == 0) "" else archiveName)
            .doOnSubscribe { archiveShelfItems(archiveId, archiveName, bookIds, albumIds) }
    }

    /**
     * Strips the 6-character ALBUM_ prefix, so "ALBUM_42" gives "42"; null or any other id gives
     * null.
     */
    fun bookIdToAlbumId(bookId: String?): String? {
        return if (bookId != null && bookId.startsWith("ALBUM_")) bookId.substring(6) else null
    }

    /**
     * On subscribe, marks the books and the archive pending delete locally, then deletes the
     * archive on the server.
     */
    override fun deleteArchive(archiveId: Int, shelfBooks: List<ShelfBook>?): Observable<Boolean?> {
        return doDeleteArchive(archiveId).doOnSubscribe { deleteArchiveItems(shelfBooks, archiveId) }
    }

    /**
     * Deletes the Archive rows and moves all their shelf rows back to archive 0, whatever their
     * vid; the ids are written into the text.
     */
    override fun deleteArchives(archiveIds: List<Int>) {
        val inClause = SqliteUtil.getInClause(archiveIds)
        writableDatabase.execSQL("DELETE FROM Archive WHERE archiveId IN $inClause")
        writableDatabase.execSQL(sqlUnArchiveShelf + inClause)
        WRLog.log(3, TAG, "deleteArchives: $inClause")
    }

    /**
     * Runs on the background scheduler and is not awaited; errors are logged at warn level and
     * dropped.
     */
    fun deleteShelfItem(ignoreBookIds: List<String>?, vid: String) {
        Observable.fromCallable { deleteShelfItemInTransaction(vid, ignoreBookIds) }
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext { throwable ->
                WRLog.log(5, TAG, "deleteShelfItem: $vid error", throwable)
                Observable.empty<Unit>()
            }
            .subscribe()
    }

    /**
     * Rows of one archive, at most count books, ordered by pin state, read time and idx. Archives
     * 0 and 1 get fixed labels. Another archive with no rows gives null, and archive 0 with no
     * rows gives an empty entry.
     */
    override fun getArchiveByArchiveId(vid: String, archiveId: Int, count: Int): ArchiveBooks? {
        var books: ArchiveBooks? = null
        readableDatabase.rawQuery(sqlGetShelfListOrderedByArchiveId, arrayOf(vid, archiveId.toString()))?.use { cursor ->
            books = if (cursor.moveToFirst()) {
                ArchiveBooks(archiveId).also { archive ->
                    if (archiveId == 0) {
                        archive.archiveName = "\u4e66\u67b6"
                    }
                    if (archiveId == 1) {
                        archive.archiveName = "\u5f52\u6863"
                    }
                    fillArchive(cursor, archive, count)
                }
            } else {
                null
            }
        }
        if (archiveId == 0 && books == null) {
            books = ArchiveBooks(archiveId).apply { archiveName = "\u4e66\u67b6" }
        }
        return books
    }

    /**
     * The shelf is read on subscription; prepareLocalMyShelf then starts its side tasks and passes
     * the shelf through.
     */
    override fun getLocalMyShelf(vid: String, count: Int): Observable<HomeShelf> {
        return Observable.fromCallable {
            getHomeShelfWithArchiveBooks(vid, count) }.map { shelf ->
           prepareLocalMyShelf(vid, shelf)
        }
    }

    /**
     * Up to 500 album ids of type 3 rows, most recently read first, as a set. A row that cannot be
     * read is logged and skipped, and a null cursor gives null.
     */
    fun getMyShelfAlbumListForSyncUpdate(vid: String): Set<String>? {
        val cursor = readableDatabase.rawQuery(
            "SELECT albumId FROM ShelfItem WHERE type = 3 AND vid = ? AND albumId IS NOT NULL ORDER BY readUpdateTime DESC LIMIT ?",
            arrayOf(vid, "500")
        ) ?: return null
        val set = HashSet<String>()
        cursor.use {
            if (it.moveToFirst()) {
                do {
                    try {
                        set.add(it.getString(0))
                    } catch (th: Throwable) {
                        WRLog.log(5, "LightKotlin", "map: failed")
                    }
                } while (it.moveToNext())
            }
        }
        return set
    }

    /**
     * The larger of the count the server last reported and the local row count, which includes
     * every type and pending deletes: kv 1200 with 980 rows gives 1200, and kv 0 with 35 rows
     * gives 35.
     */
    override fun getMyShelfBookCount(): Int {
        val count:Int=KVShelfIndexIdInfo(AccountManager.getInstance().currentLoginAccountVid).shelfCount

        val rawQuery = readableDatabase.rawQuery("SELECT COUNT(*)  FROM ShelfItem WHERE ShelfItem.vid = ? ", arrayOf<String>(AccountManager.getInstance().currentLoginAccountVid))
        if ((rawQuery == null) ) {
            return count
        }
        try {
            if (!rawQuery.moveToFirst()) {
                return count
            }
            return max(count, rawQuery.getInt(0))
        } finally {
            rawQuery.close()
        }
    }

    /**
     * 获取书架上要预加载的图书列表
     */
    override fun getMyShelfBooksForPreload(count: Int): Observable<List<Book>> {
        // The list is read when this method is called, not on subscribe; only the filter runs
        // later.
        return Observable.from(getMyShelfBookListForPreload(AccountManager.getInstance().currentLoginAccountVid, count))
            .filter { book -> canOfflineForPreload(book) }
            .toList()
    }

    /**
     * The whole shelf, with no count limit and without the side tasks of getLocalMyShelf.
     */
    override fun getMyHomeShelfForSelect(): HomeShelf {
        return getHomeShelf(AccountManager.getInstance().currentLoginAccountVid)
    }

    /**
     * Pairs the local shelf read with a non-forced server sync.
     */
    override fun getMyShelf(): RenderObservable<HomeShelf> {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        return RenderObservable(getLocalMyShelf(vid), syncMyShelf(vid, false))
    }

    override fun getMyShelfForSelect(): List<ShelfBook> {
        return getShelfForSelect(AccountManager.getInstance().currentLoginAccountVid)
    }

    /**
     * Type 0 shelf books changed after dateLimit and still updating, at most count of them, pinned
     * first and then by read time. Left out are books with no id, MP floating, subscribe and
     * collect books, story feeds, unsupported books, books with no updateTime, and uploads.
     */
    override fun getShelfBooksByUpdateTime(dateLimit: Date, count: Int): List<ShelfBook> {
        var shelfItem: ShelfItem
        val arrayList = ArrayList<ShelfBook>()
        val rawQuery = readableDatabase.rawQuery(sqlGetShelfListOrdered, arrayOf<String>(currentUserVid))
        if ((rawQuery == null)) {
            return arrayList
        }
        try {
            if (!rawQuery.moveToFirst()) {
                return arrayList
            }
            // Joined columns are named with '_' instead of '.'
            val shelfItemColumnIndex: Int = rawQuery.getColumnIndex("ShelfItem.id".replace(".", "_"))
            val bookColumnIndex: Int = rawQuery.getColumnIndex("Book.id".replace(".", "_"))
            do {
                // Once count is reached, the rest of the cursor is still walked but nothing more
                // is added.
                if (arrayList.size < count) {
                    val bookAndShelfItem = ShelfCache.getBookAndShelfItem(rawQuery, shelfItemColumnIndex, bookColumnIndex)
                    shelfItem = bookAndShelfItem.second as ShelfItem
                    val shelfBook = ShelfBook()
                    shelfBook.cloneFrom(bookAndShelfItem.first as Domain)
                    val bookId = shelfBook.bookId
                    if (((bookId != null) && !bookId.isEmpty())) {
                            if (!(isMpFloating(shelfBook) || isMpSubscribe(shelfBook) || isStoryFeedBook(shelfBook) || isMpCollect(shelfBook) || !isSupportBook(shelfBook) || shelfBook.updateTime == null || !shelfBook.updateTime!!.after(dateLimit) || !shelfBook.isUpdating()) && !isUpload(shelfBook)) {
                                shelfBook.readUpdateTime = shelfItem.readUpdateTime
                                shelfBook.isUpdate = shelfItem.update
                                shelfBook.shelfType = shelfItem.type
                                arrayList.add(shelfBook)
                            }
                    }
                }
            } while (rawQuery.moveToNext())
        } finally {
            rawQuery.close()
        }
        return arrayList
    }

    override fun getShelfForSelect(vid: String): List<ShelfBook> {
        // All type 0 rows of vid for selection; the first MP collect book is taken out before
        // sorting by pin state and read time.
        val rawQuery = readableDatabase.rawQuery(sqlGetShelfBookForSelect, arrayOf<String>(vid))
        val arrayList: MutableList<ShelfBook> = ArrayList<ShelfBook>()
        var shelfBook: ShelfBook? = null
        if (rawQuery != null) {
            try {
                if (rawQuery.moveToFirst()) {
                    do {
                        val bookAndShelfItem = ShelfBook()
                        bookAndShelfItem.convertFrom(rawQuery)
                        bookAndShelfItem.shelfType=0
                        arrayList.add(bookAndShelfItem)
                    } while (rawQuery.moveToNext())
                }
            } finally {
                rawQuery.close()
            }
        }
        val it = arrayList.iterator()
        while (true) {
            if (it.hasNext()) {
                val next = it.next()

                if (isMpCollect(next)) {
                    shelfBook = next
                    break
                }
            } else {
                break
            }}
        val shelfBook2 = shelfBook
        if (shelfBook2 != null) {
            arrayList.remove(shelfBook2)
        }
        Collections.sort(arrayList, ShelfBookIsTopAndReadUpdateTimeComparator())
        return arrayList
    }

    override fun getLectureShelfItem(vid:String, bookId:String):ShelfItem?{
        return getShelfItem(vid,bookId, 1)
    }

    override fun getBookShelfItem(vid:String, bookId:String):ShelfItem?{
        return getShelfItem(vid,bookId, 0)
    }

    @JvmOverloads
    override fun getFriendShelfItem(vid: String, bookId: String, type: Int): FriendShelfItem? {
        // At most one row; a read error is logged and gives null.
        val rawQuery = readableDatabase.rawQuery(sqlGetFriendShelfItem, arrayOf(vid, bookId, type.toString())) ?: return null
        try {
            if (rawQuery.moveToFirst()) {
                val friendShelfItem = FriendShelfItem()
                friendShelfItem.convertFrom(rawQuery)
                return friendShelfItem
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getFriendShelfItem():$e")
        } finally {
            rawQuery.close()
        }
        return null
    }

  /**
   * Matches the raw bookId on Book.bookId and returns null when no row matches; rows pending
   * delete are included.
   */
  override fun getShelfItem(vid: String, bookId: String, type: Int): ShelfItem? {
    var item: ShelfItem? = null
    val cursor = readableDatabase.rawQuery(sqlGetShelfItem, arrayOf(vid, bookId, type.toString()))
    cursor?.use {
      if (it.moveToFirst()) {
        item = ShelfItem()
        item?.convertFrom(cursor)
      }
    }
    return item
  }
  
  /**
   * Returns null rather than an empty list when no row has an offline flag.
   */
  override fun getShelfOffline(vid: String): List<ShelfItem>? {
    val items = readableDatabase.rawQuery(sqlQueryShelfOffline, arrayOf(vid))?.use {
      if (it.moveToFirst()) {
        mutableListOf<ShelfItem>().also { list ->
          do {
            val item = ShelfItem()
            item.convertFrom(it)
            list.add(item)
          } while (it.moveToNext())
        }
      } else {
        null
      }
    }
    return items
  }
  
  /**
   * bookIds of type 11 books whose otherType is null or has no "epub", most recently read first;
   * the query has no vid filter, so rows of every account count.
   */
  fun getSupportTransPdfBookIds(): List<String> {
    return readableDatabase.rawQuery("SELECT Book.bookId FROM ShelfItem JOIN Book ON ShelfItem.book " +
        "= Book.id WHERE Book.type = 11 AND (Book.otherType IS NULL OR INSTR" +
        "(Book.otherType, 'epub') = 0)  ORDER BY ShelfItem.readUpdateTime DESC", arrayOf<String>())
        ?.use {
          val bookIds = mutableListOf<String>()
          if (it.moveToFirst()) {
            do {
              bookIds.add(it.getString(0))
            } while (it.moveToNext())
          }
          bookIds
        } ?: emptyList()
  }
  
  /**
   * An empty id gives false without a query.
   */
  override fun isBookInMyShelf(bookId: String): Boolean {
    if (bookId.isEmpty()) {
      return false
    }
    return isBookInShelf(AccountManager.getInstance().currentLoginAccountVid, bookId, 0)
  }
  
  override fun isBookInMyShelfAsync(bookId: String): Observable<Boolean> {
    return Observable.fromCallable { isBookInMyShelf(bookId) }
  }
  
  /**
   * true only for a row that is not pending delete; no cursor, no row or no isexist column gives
   * false.
   */
  override fun isBookInShelf(vid: String, bookId: String, type: Int): Boolean {
    readableDatabase.rawQuery("SELECT EXISTS (" +
        " SELECT 1 FROM ShelfItem JOIN Book ON ShelfItem.vid = ?" +
        "  AND (ShelfItem.offline IS NULL OR (ShelfItem.offline & 2) <= 0)" +
        " AND ShelfItem.book = Book.id AND Book.bookId = ? " +
        " AND ShelfItem.type = ? " +
        ") AS isexist", arrayOf(vid, bookId, type.toString()))?.use {
      if (!it.moveToFirst()) return false
      val index = it.getColumnIndex("isexist")
      return if (index > -1) {
        it.getInt(index) >= 1
      } else {
        false
      }
    }
    return false
  }
  
  override fun isLectureBookInMyShelf(bookId: String): Boolean {
    if (bookId.isEmpty()) {
      return false
    }
    return isBookInShelf(AccountManager.getInstance().currentLoginAccountVid, bookId, 1)
  }
  
  /**
   * && binds tighter than ||, so an MP collect book counts only while showWxMpBook is on.
   */
  override fun isSupportBook(book: Book): Boolean {
    return isSupportOfflineBook(book) || isMPArticle(book) || isOnlyTrailPaperBook(book) ||
        isMpCollect(book) && ServiceHolder.accountService().accountSet.showWxMpBook
  }
  
  /**
   * Branches are tried in order: an MP collect book is shown while showWxMpBook is on, and MP
   * subscribe, MP floating and story feed books are hidden. Everything else is shown, including an
   * MP collect book with the setting off that matches none of the later branches.
   */
  override fun isSupportForShelfShow(book: Book): Boolean {
    return when {
      isMpCollect(book) && ServiceHolder.accountService().accountSet.showWxMpBook -> {
        true
      }
      isMpSubscribe(book) -> false
      isMpFloating(book) -> false
      isStoryFeedBook(book) -> false
      else -> true
    }
  }
  
  /**
   * A normal book that is none of the special kinds and not a trial paper book.
   */
  override fun isSupportOfflineBook(book: Book): Boolean {
    return isNormalBook(book) && !isStoryFeedBook(book) && !isMpSubscribe(book) &&
        !isMpFloating(book) && !isMpCollect(book) && !isTrailPaperBook(book)
  }
  
  /**
   * Deletes every Archive row; shelf rows keep their archiveId.
   */
  override fun removeArchives() {
    writableDatabase.delete("Archive", null, null)
  }
  
  /**
   * Looks up the row by book and type. With no row there is nothing to remove, and true is
   * emitted. Errors are logged and also turned into true.
   */
  @JvmOverloads
  override fun removeBookFromShelf(
    book: Book,
    type: Int,
    deleteBook: Boolean): Observable<Boolean> {
    val vid = AccountManager.getInstance().currentLoginAccountVid
    val bookId = book.bookId
    val item = getShelfItem(vid = vid, bookId = bookId, type = type)
    return if (item == null) {
      Observable.just(true)
    } else {
      val hashmap = ShelfBook()
      hashmap.cloneFrom(book)
      hashmap.archiveId = item.archiveId
      hashmap.shelfType = type
      removeBookFromShelf(mutableListOf(hashmap), hashmap.archiveId, deleteBook).onErrorReturn {
        WRLog.log(Log.ERROR, TAG, "removeBookFromShelf fail $book, $type", it)
        true
      }
    }
  }
  
  /**
   * Removes all shelf rows of vid, of every type and archive.
   */
  override fun removeShelfByVid(vid: String) {
    WRLog.log(Log.DEBUG, TAG, "shelf clear all:$vid")
    val writableDatabase = writableDatabase
    writableDatabase.execSQL("DELETE FROM ShelfItem WHERE ShelfItem.vid = ?", arrayOf(vid))
  }
  
  /**
   * Deletes the rows of vid and type whose book has one of the raw bookIds; null input, or ids
   * that are all empty, do nothing.
   */
  override fun removeShelfItems(bookIds: Iterable<String>?, vid: String?, type: Int) {
    if (bookIds == null || vid == null || !bookIds.iterator().hasNext()) {
      return
    }
    val sb = StringBuilder()
    for (bookId in bookIds) {
      if (bookId.isEmpty()) continue
      if (sb.isNotEmpty()) {
        sb.append(",")
      }
      // ids are inlined into the statement, so quotes inside them are doubled
      sb.append('"').append(bookId.replace("\"", "\"\"")).append('"')
    }
    if (sb.isEmpty()) {
      return
    }
    val listIdList = sb.toString()
    val sql =
      "DELETE FROM ShelfItem WHERE ShelfItem.vid = ? " +
          " AND ShelfItem.type = ? " +
          " AND ShelfItem.book IN " +
          "(SELECT Book.id FROM Book WHERE Book.bookId IN (#bookIdList))".replace("#bookIdList",
              listIdList)
    val writableDatabase = writableDatabase
    writableDatabase.execSQL(sql, arrayOf(vid, type.toString()))
    WRLog.log(Log.DEBUG, TAG, "removeShelfItems[$sb]")
  }
  
  /**
   * On subscribe, the new name is stored locally with ARCHIVE_OFFLINE_MODIFY, then the server
   * rename runs.
   */
  override fun renameArchive(archiveId: Int, archiveName: String): Observable<Boolean?> {
    WRLog.log(Log.DEBUG, TAG, "rename archive[$archiveId]:$archiveName")
    return doRenameArchive(archiveId, archiveName).doOnSubscribe {
      ArchiveDirsStorage.updateArchive(currentUserVid, archiveId, archiveName)
    }
  }
  
  /**
   * Overwrites offline with attr on the vid's rows of type, so attr 2 turns 5 into 2. Blank ids
   * are skipped, and a blank vid or no ids do nothing.
   */
  override fun replaceShelfItemOfflineAttr(bookIds: Iterable<String>?,
                                           vid: String,
                                           attr: Int,
                                           type: Int) {
    if (vid.isBlank() || bookIds == null || !bookIds.iterator().hasNext()) {
      return
    }
    val sb = StringBuilder()
    bookIds.forEach {
      if (it.isNotBlank()) {
        if (sb.isNotEmpty()) {
          sb.append(",")
        }
        sb.append(Book.generateId(it))
      }
    }
    if (sb.isEmpty()) {
      return
    }
    val bookIdList = sb.toString()
    val sql = "UPDATE ShelfItem SET offline = ? " +
        " WHERE ShelfItem.vid = ? " +
        " AND ShelfItem.type = ? " +
        " AND ShelfItem.book IN (#bookIdList)".replace("#bookIdList", bookIdList)
    writableDatabase.execSQL(sql, arrayOf(attr.toString(), vid, type.toString()))
  }
  
  /**
   * Sends pending archive changes one after another; a failing archive is logged and the rest
   * still go. Archives with other offline values emit nothing.
   */
  override fun resendOfflineArchive() {
    val archives = archivesOffline
    if (archives.isEmpty()) {
      return
    }
    WRLog.log(Log.DEBUG, TAG, "Shelf:resendOfflineArchive")
    Observable.concat(Observable.from(archives).map {
      resendOfflineArchive(it)
          .onErrorResumeNext { e ->
            WRLog.log(Log.ERROR, TAG, "resendOfflineArchive resend ${e?.message}")
            Observable.empty()
          }
    }).onErrorResumeNext(Observable.empty()).subscribe()
  }
  
  /**
   * Sends one archive's pending change again: a pending delete deletes it on the server, a pending
   * rename renames it; either resets the archive's offline mark once the server took it.
   */
  private fun resendOfflineArchive(archive: Archive): Observable<Boolean> {
    return when (archive.offline) {
      ARCHIVE_OFFLINE_DELETE -> doDeleteArchive(archive.archiveId)
      ARCHIVE_OFFLINE_MODIFY -> doRenameArchive(archive.archiveId, archive.name ?: "")
      else -> Observable.empty()
    }
  }

  /**
   * Groups the account's rows that have an offline flag and a book id, then resends the pending
   * adds, the removals per archive and the archive moves per archive, in that order. A row pending
   * removal goes only to removal, whatever its other flags.
   */
  override fun resendOfflineShelf() {
    val vid = AccountManager.getInstance().currentLoginAccountVid
    val items = getShelfOffline(vid)
    if (items.isNullOrEmpty()) {
      return
    }
    WRLog.log(Log.DEBUG, TAG, "Shelf:resendOfflineShelf")
    var addShelfBookIds: MutableList<ShelfItem>? = null
    var removeShelfMaps: HashMap<Int, MutableList<ShelfItem>>? = null
    var renameShelfMaps: HashMap<Int, MutableList<ShelfItem>>? = null
    items.forEach { item ->
      
      val hasBookId = !item.book?.bookId.isNullOrEmpty()
      if (!hasBookId) {
        return@forEach
      }
      
      // offline flags: 2 = pending removal, 1 = pending add, 4 = pending archive change
      when {
        (item.offline and 2) > 0 -> {
          if (removeShelfMaps == null) {
            removeShelfMaps = hashMapOf()
          }
          removeShelfMaps!!.getOrPut(item.archiveId, { mutableListOf() }).add(item)
          return@forEach
        }
        (item.offline and 1) > 0 -> {
          if (addShelfBookIds == null) {
            addShelfBookIds = mutableListOf()
          }
          addShelfBookIds!!.add(item)
        }
      }
      // Checked after the when, so a pending add with bit 4 also joins its archive's move.
      if ((item.offline and 4) > 0) {
        if (renameShelfMaps == null) {
          renameShelfMaps = hashMapOf()
        }
        renameShelfMaps!!.getOrPut(item.archiveId, {
          LinkedList()
        }).add(item)
      }
    }
    
    // Ids of type 0 and type 3 rows; the type 3 ones are sent as ALBUM_ plus the id.
    val archiveBookIds = ShelfHelper.getSpecTypeShelfItemBookIds(addShelfBookIds, 0)
    val lectureBookIds = ShelfHelper.getSpecTypeShelfItemBookIds(addShelfBookIds, 3)
    
    val archiveObs = if (addShelfBookIds != null) {
      // updateSecret is false, so resent books keep their secret flag; an error ends this part
      // quietly.
      addBooksToShelf(archiveBookIds, lectureBookIds.map { "ALBUM_" + it },
          "", false).onErrorResumeNext(Observable.empty())
    } else {
      Observable.empty<Boolean>()
    }
    val removeObs = if (removeShelfMaps?.isNotEmpty() == true) {
      Observable.concat(Observable.from(removeShelfMaps?.entries).map {
        val archiveId = it.key
        val shelfBooks = it.value.mapNotNull { item ->
          val book = item.book ?: return@mapNotNull null
          val shelfBook = ShelfBook()
          shelfBook.cloneFrom(book)
          shelfBook.archiveId = item.archiveId
          shelfBook.shelfType = item.type
          shelfBook
        }
        // deleteBook is false, so resent removals keep the stored book data.
        removeBookFromShelf(shelfBooks, archiveId, false).doOnNext {
          ShelfSyncPolicy.syncOfflineArchiveFinish(archiveId, ShelfSyncPolicy.OFFLINE_ARCHIVE_DEL)
        }.onErrorResumeNext { e ->
          WRLog.log(Log.ERROR, TAG, "resendOfflineShelf remove ${e?.message}")
          Observable.empty()
        }
      }).onErrorResumeNext(Observable.empty())
    } else {
      Observable.empty<Boolean>()
    }
    val renameObs = if (renameShelfMaps?.isNotEmpty() == true) {
      // Only archives in archiveList can be resent, so rows whose archive is 0 or pending delete
      // are skipped here.
      val archives = archiveList.associateBy({ it.archiveId }, { it })
      Observable.concat(Observable.from(renameShelfMaps?.entries).map {
        val archiveId = it.key
        val archive = archives[archiveId]
        if (archive != null) {
          syncBookRelativeArchive(CONTEXT, archive.archiveId, archive.name,
              ProfileKeys.FUNCTION_RELATIVE_BOOK_ARCHIVE).doOnNext {
            ShelfSyncPolicy.syncOfflineArchiveFinish(
                archiveId, ShelfSyncPolicy.OFFLINE_ARCHIVE_RENAME)
          }.onErrorResumeNext { e ->
            WRLog.log(Log.ERROR, TAG, "resendOfflineShelf rename ${e?.message}")
            Observable.empty()
          }
        } else {
          Observable.empty<Boolean>()
        }
      }).onErrorResumeNext(Observable.empty())
    } else {
      Observable.empty<Boolean>()
    }
    // concat subscribes to each part only after the previous one completes.
    Observable.concat(archiveObs, removeObs, renameObs)
        .subscribe()
  }

  /**
   * Sends again which books belong to [archiveId] (named [name]): the rows of the current account
   * still marked 4 (archive change not sent) and not pending removal. doArchiveShelf clears the
   * mark once the server took it. Nothing to send completes empty. [context] and [function] name
   * the caller and the step in the log.
   */
  private fun syncBookRelativeArchive(context: String, archiveId: Int, name: String?, function: String): Observable<Boolean> {
    val vid = AccountManager.getInstance().currentLoginAccountVid
    // Rows pending removal are left out even when bit 4 is set.
    val items = getShelfOffline(vid)?.filter {
      it.archiveId == archiveId && (it.offline and OFFLINE_ARCHIVED) > 0 && (it.offline and OFFLINE_DELETE) == 0
    }
    WRLog.log(Log.INFO, context, "$function archive[$archiveId] rows:${items?.size ?: 0}")
    if (items.isNullOrEmpty()) {
      return Observable.empty()
    }
    return doArchiveShelf(ShelfHelper.getSpecTypeShelfItemBookIds(items, 0),
        ShelfHelper.getSpecTypeShelfItemBookIds(items, 3), archiveId, name ?: "")
  }
  
  /**
   * Saves the row as given; its offline mark is not changed here.
   */
  override fun saveShelfItem(item: ShelfItem) {
    item.updateOrReplaceAll(writableDatabase)
  }
  
  /**
   * Runs at most every 30 minutes, and only while online and in the foreground. The time is stored
   * before the work starts, so a failed run still waits the full interval.
   */
  override fun syncAllBookChapterInfoInShelf() {
    val lastTime = DeviceInfoDeviceStorage.lastSyncBookChapterTime.get()
    val interval = 1000 * 60 * 30
    if (NetworkUtil.isNetworkConnected() && !AppStatuses.isAppOnBackGround() &&
        System.currentTimeMillis() - lastTime >= interval) {
      DeviceInfoDeviceStorage.lastSyncBookChapterTime.set(System.currentTimeMillis())
      WRLog.log(Log.INFO, TAG, "syncAllBookChapterInfoInShelf $lastTime")
      // The shelf is read only after a 10 second delay; its books' chapter updates are then
      // requested in batches (syncChapterUpdateInfo).
      Observable.timer(10, TimeUnit.SECONDS).map {
        syncAllBookChapterInfoInShelfFetch(this, it)
      }.flatMap { books ->
        syncAllBookChapterInfoInShelfSync(this, books)
      }.subscribeOn(WRSchedulers.background()).onErrorResumeNext { Observable.empty() }.subscribe()
    }
  }
  
  /**
   * Each emission tells AccountManager the shelf changed, and a non-null pair becomes true; errors
   * are logged and passed on.
   */
  override fun syncMyShelf(vid: String, forceRefresh: Boolean): Observable<Boolean> {
    WRLog.log(Log.INFO, TAG, "syncMyShelf: $vid")
    return executeSyncRemoteList(exeSyncMyShelf(vid, forceRefresh))
        .doOnNext {
          AccountManager.getInstance().notifyShelfUpdated()
        }.map {
          it != null
        }.doOnError {
          WRLog.log(Log.ERROR, TAG, "syncMyShelf $vid error", it)
        }
  }
  
    /**
     * 获取My shelf From H5，返回值表示是否成功。
     */
    override fun syncMyShelfFromH5(): Observable<Boolean> {
        // With no signed-in vid the result is false, and errors also give false.
        val currentUserVid = AccountManager.getInstance().getCurrentLoginAccountVid()
        return if (!currentUserVid.isNullOrEmpty()) {
            syncMyShelf(currentUserVid, false).onErrorReturn { e -> syncMyShelfFromH5Error(e) }.subscribeOn(WRSchedulers.background())
        } else {
            Observable.just(false)
        }
    }

    // Runs in the background; a failure is only logged
    override fun updateBookTime(bookId: String, changeUpdate: Boolean) {
        Observable.fromCallable { updateBookTime(this, bookId, changeUpdate) }
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext {
                WRLog.log(6, TAG, "update Book Time failed", it)
                Observable.empty()
            }
            .subscribe()
    }

    /**
     * readDate is taken when this method is called, not when the Observable is subscribed.
     */
    override fun updateLecturReadTime(bookId: String): Observable<Void?> {
        val readDate = Date()
        return Observable.fromCallable<Void?> {
            updateLecturReadTime(this, bookId, readDate)
            null
        }
    }

    /**
     * Same timing as updateLecturReadTime, for the type 0 row.
     */
    override fun updateShelfBookReadTime(bookId: String): Observable<Void?> {
        val readDate = Date()
        return Observable.fromCallable<Void?> { updateShelfBookReadTimeInDB(bookId, 0, readDate) }
    }

    /**
     * 更新My shelf时间
     * @param bookId
     */
    override fun updateShelfItem(bookId: String) {
        // Watchers are told even when the book has no row.
        val bookShelfItem = getBookShelfItem(AccountManager.getInstance().getCurrentLoginAccountVid(), bookId)
        bookShelfItem?.let {
            it.setReadUpdateTime(Date())
            it.update(writableDatabase)
        }
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
        Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
    }

    /**
     * Bit 2 of intergrateAttr marks a row as having new chapters: updated sets it, otherwise it is
     * cleared, so 1 becomes 3 and back to 1.
     */
    override fun updateShelfItemUpdated(bookId: String, type: Int, updated: Boolean) {
        val bookId2 = Book.generateId(bookId)
        if (updated) {
            writableDatabase.execSQL("UPDATE ShelfItem SET intergrateAttr = intergrateAttr | 2 WHERE ShelfItem.book = ?  AND type = ? ", arrayOf(bookId2, type))
        } else {
            writableDatabase.execSQL("UPDATE ShelfItem SET intergrateAttr = intergrateAttr &~ 2 WHERE ShelfItem.book = ?  AND type = ? ", arrayOf(bookId2, type))
        }
    }

    /**
     * 删除My shelf--接受所有圈选的图书，内部根据book类型进行分割
     * @param shelfBooks 书籍列表
     * @param deleteBook 是否需要删除图书
     */
    @JvmOverloads
    override fun removeBookFromShelf(shelfBooks: List<ShelfBook>, archiveId: Int, deleteBook: Boolean): Observable<Boolean> {
        // Folder entries (ArchiveBooks) are removed together with all their books, and the folders
        // themselves go into archiveIds.
        val archiveBooks: MutableList<ArchiveBooks> = ArrayList<ArchiveBooks>()
        val allBooks: MutableList<ShelfBook> = ArrayList<ShelfBook>()
        for (shelfBook in shelfBooks) {
            if (shelfBook is ArchiveBooks) {
                archiveBooks.add(shelfBook)
                allBooks.addAll(shelfBook.list)
            } else {
                allBooks.add(shelfBook)
            }
        }
        val archiveIds: MutableList<Int> = ArrayList<Int>(archiveBooks.size)
        for (archiveBook in archiveBooks) {
            archiveIds.add(archiveBook.archiveId)
        }
        val accountSet = ServiceHolder.accountService().createAccountSet()
        val typeBookIds: List<String> = ShelfHelper.getSpecTypeShelfBookIds(allBooks, 0)
        val checkedBookIds: MutableList<String> = ArrayList<String>(typeBookIds.size)
        var hasMpBook: Boolean = false
        // Removing an MP collect book turns showWxMpBook off locally and on the server, and the
        // book itself is not sent for removal.
        for (bookId in typeBookIds) {
            if (ServiceHolder.bookHelper.isMpCollect(bookId)) {
                accountSet.showWxMpBook = false
                ServiceHolder.accountService().accountSet.showWxMpBook = false
                hasMpBook = true
            }
            checkedBookIds.add(bookId)
        }
        var bookIds: List<String> = checkedBookIds
        val nonMpBookIds: MutableList<String> = ArrayList<String>()
        for (bookId in bookIds) {
            if (!ServiceHolder.bookHelper.isMpCollect(bookId)) {
                nonMpBookIds.add(bookId)
            }
        }
        bookIds = nonMpBookIds
        if (hasMpBook) {
            ServiceHolder.accountService().updateConfigs(accountSet).subscribeOn(WRSchedulers.background()).onErrorResumeNext { Observable.empty() }.subscribe()
        }
        // Album ids come from top-level type 3 entries, with ALBUM_ stripped for the server.
        val albumBookIds: List<String> = ShelfHelper.getSpecTypeShelfBookIds(shelfBooks, 3)
        val albumIds: MutableList<String> = ArrayList<String>()
        for (albumBookId in albumBookIds) {
            val albumId = bookIdToAlbumId(albumBookId)
            if (albumId != null) {
                albumIds.add(albumId)
            }
        }
        WRLog.log(4, TAG, "removeBookFromShelf: book=" + bookIds.joinToString() + ", album=" + albumIds.joinToString())
        // The local marks happen on subscribe, before the server request. With nothing to remove,
        // only SHELF_UPDATE_TIME is stamped and the Observable completes without an item.
        if (bookIds.isNotEmpty() || archiveIds.isNotEmpty() || albumIds.isNotEmpty()) {
            return doRemoveShelfItem(bookIds, albumIds, archiveIds).doOnSubscribe {
                beforeRemoveShelfItem(bookIds, albumBookIds, archiveIds, deleteBook)
            }
        } else {
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            return Observable.empty()
        }
    }

    /**
     * 更新 mp book
     */
    override fun updateMPBookShelfItem(show: Int) {
        // Runs in the background, with errors ignored.
        Observable.fromCallable { updateMPBookShelfItem(this, show) }.subscribeOn(WRSchedulers.background()).onErrorResumeNext { Observable.empty() }.subscribe()
    }

    fun syncLimitBookShelfInfo(bookIds: List<String>) {
    }

    /**
     * Thrown by syncMyShelfWithSuspend: isFullRequest tells whether the failed run was a full
     * request, and e holds the cause.
     */
    private data class SyncMyShelfException (
        val isFullRequest: Boolean,
        val e: Throwable
    ) : Exception()

}

/**
 * The ShelfService registered with WRKotlinService.
 */
fun shelfService(): ShelfService = WRKotlinService.of(ShelfService::class.java)

/**
 * The archives (the shelf's folders) as stored on this device. [updateArchive] keeps a new name
 * locally, marked as a change the server has yet to take (ARCHIVE_OFFLINE_MODIFY), so that it is
 * sent again (resendOfflineArchive) if the rename request fails; doRenameArchive clears the mark
 * once the server took it.
 */
object ArchiveDirsStorage {
    // Runs on the caller's thread against the registered service's database, stamping
    // SHELF_UPDATE_TIME first.
    fun updateArchive(vid: String, archiveId: Int, archiveName: String) {
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
        val archive = Archive()
        archive.archiveId = archiveId
        archive.name = archiveName
        archive.offline = ShelfService.ARCHIVE_OFFLINE_MODIFY
        archive.update(shelfService().writableDatabase)
        WRLog.log(Log.DEBUG, "ArchiveDirsStorage", "updateArchive: $vid [$archiveId]:$archiveName")
    }
}
