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
import com.tencent.calvaza.modelComponent.network.BooleanResult
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.rxutil.TransformerZipResult
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.ShelfServiceModule
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher
import com.tencent.calvaza.util.WRLog
import java.util.ArrayList
import java.util.Date
import kotlin.jvm.functions.Function0
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import moai.core.watcher.Watchers
import rx.Observable
import org.jetbrains.annotations.Nullable
import kotlin.Unit

class ShelfService(
    impl: BaseShelfService
) : CalvaZaKotlinService(), GetCurrentUserAction, BaseShelfService by impl, ShelfServiceInterface {

    @JvmField
    @Nullable
    var logCoroutineException: Throwable? = null
    private var syncMyShelfTime: Long = 0L
    private val scopeErrorHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        logCoroutineException = throwable
    }
    /**
     * The SupervisorJob keeps one failing coroutine from cancelling the others in this scope. The
     * handler keeps only the most recent exception, since each new one overwrites it.
     */
    private val shelfServiceCoroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + this.scopeErrorHandler)

    /**
     * 120000 ms is 2 minutes.
     */
    private val intervalTime: Int = 120000

    private fun homeShelfArchiveBooks(): List<ArchiveBooks> {
        val books = mutableListOf<ArchiveBooks>()
        // The home shelf (id 0) always comes first, ahead of any archive.
        books.add(ArchiveBooks(0).apply { archiveName = "书架" })
        for (archive in getArchiveList()) {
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

    private fun addBooksToShelf(
        bookIds: List<String>?,
        albumIds: List<String>?,
        promptId: String,
        updateSecret: Boolean,
        checkShelfLimit: Boolean = false
    ): Observable<Boolean> {
        val date = Date()
        // Nulls count as zero in the limit check. For example, 3 books plus 2 albums are checked
        // as 5 new items.
        return Observable.just(checkShelfLimit).compose(ShelfCheck(checkShelfLimit, (bookIds?.size ?: 0) + (albumIds?.size ?: 0), bookIds)).flatMap { str ->
            Observable.zip(
                saveBookToShelf(bookIds, 0, date, updateSecret).doOnCompleted {
                    // This runs only after the book rows are saved, and is skipped when only
                    // albums are added.
                    if (bookIds != null && bookIds.isNotEmpty()) {
                        syncLimitBookShelfInfo(bookIds)
                    }
                },
                saveAlbumToShelf(albumIds, date, updateSecret)
            ) { list4, unit ->
                ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                // A failed server call becomes a false result instead of an error, so the locally
                // saved items are kept and the chain still completes.
                AddBook(bookIds ?: mutableListOf(), albumIds ?: mutableListOf(), promptId, 0).onErrorResumeNext(Observable.just(BooleanResult(0.toByte())))
            }.compose(TransformerZipResult())
        }.map { result ->
            if (bookIds != null && bookIds.isNotEmpty()) {
                // Fires for books only. Adding only albums does not trigger it.
                ShelfService.onBooksAdded.invoke()
            }
            // Watchers are told even when both lists are null; they get empty lists.
            Watchers.of(AddShelfWatcher::class.java).onAddedShelf(bookIds ?: mutableListOf(), albumIds ?: mutableListOf())
            if (result != null && result.isSuccess) {
                // The server accepted the change, so the pending add/delete flags are cleared
                modifyShelfItemOfflineAttr(AccountManager.getInstance().getCurrentLoginAccountVid(), bookIds, albumIds, 0, 3)
            }
            // Emits true whatever the server replied, because the local save has already
            // succeeded.
            true
        }
    }

    private fun archiveDBBooks(bookIds: List<String>, vid: String, type: Int, archiveId: Int, toRemove: Boolean) {
        // The ShelfItem.book column holds Book.generateId values, so raw bookIds would match
        // nothing. The log line below still prints the raw ids.
        val ids = bookIds.map { Book.generateId(it).toString() }.toTypedArray()
        val inClause = SqliteUtil.getInClause(*ids)
        val inClause1 = SqliteUtil.getInClause(bookIds)
        WRLog.log(3, getTAG(), "archive books:" + inClause1 + ",archiveId:" + archiveId + ",toRemove:" + toRemove)
        val builder = StringBuilder("vid")
        builder.append(" = ? AND ")
        builder.append("book")
        builder.append(" IN ")
        builder.append(inClause)
        builder.append(" AND ")
        builder.append("type")
        builder.append(" = ")
        builder.append(type)
        // When removing, only rows that are currently in this archive go back to 0. Rows already
        // moved elsewhere are not touched.
        if (toRemove) {
            builder.append(" AND ")
            builder.append("archiveId")
            builder.append(" = ")
            builder.append(archiveId)
        }
        val values = ContentValues()
        // Archive id 0 means the row sits on the home shelf.
        values.put("archiveId", if (toRemove) 0 else archiveId)
        getWritableDatabase().update("ShelfItem", values, builder.toString(), arrayOf<String>(vid))
    }

    private fun archiveShelfItems(archiveId: Int, archiveName: String, bookIds: List<String>, albumIds: List<String>) {
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
        val currentLoginAccountVid = AccountManager.getInstance().getCurrentLoginAccountVid()
        // Id 0 has no Archive row, so only real archives are created or renamed.
        if (archiveId != 0) {
            val archive = Archive()
            archive.setArchiveId(archiveId)
            archive.setName(archiveName)
            archive.updateOrReplace(getWritableDatabase())
        }
        archiveBooks(currentLoginAccountVid, bookIds, albumIds, archiveId, false)
        // 4 is OFFLINE_ARCHIVED. It marks the rows as archived locally but not yet confirmed.
        modifyShelfItemOfflineAttr(currentLoginAccountVid, bookIds, albumIds, 4, 0)
    }

    private fun beforeRemoveShelfItem(bookIds: List<String>, albumBookIds: List<String>, archiveIds: List<Int>, deleteBook: Boolean) {
        val currentLoginAccountVid = AccountManager.getInstance().getCurrentLoginAccountVid()
        val writableDatabase = getWritableDatabase()
        if (bookIds.isNotEmpty()) {
            // Type 0 is a book and type 3 is an album. Offline is set to 2 (OFFLINE_DELETE) here,
            // so the rows vanish from the shelf queries before the server confirms.
            replaceShelfItemOfflineAttr(bookIds, currentLoginAccountVid, 2, 0)
            val list = ArrayList<String>()
            for (s in bookIds) {
                // Local books are skipped, so their content and chapter data survive the removal.
                if (!ServiceHolder.bookHelper.isLocalBook(s)) {
                    list.add(s)
                }
            }
            if (deleteBook && list.isNotEmpty()) {
                for (s in list) {
                    (ServiceHolder.bookService.invoke() as BookServiceInterface).clearBookData(s)
                }
                // Chapter data is deleted only when deleteBook is set and at least one non-local
                // book is in the list.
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
            replaceShelfItemOfflineAttr(albumBookIds, currentLoginAccountVid, 2, 3)
        }
        // 2 is ARCHIVE_OFFLINE_DELETE.
        for (intValue in archiveIds) {
            updateArchiveOffline(intValue, 2)
        }
    }

    private fun deleteArchiveItems(list: List<String>?, archiveId: Int) {
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
        AccountManager.getInstance().getCurrentLoginAccountVid()
        if (list != null && list.isNotEmpty()) {
            // The ids are split by shelf type: 0 for books and 3 for albums.
            val specTypeShelfBookIds = ShelfHelper.getSpecTypeShelfBookIds(list, 0)
            beforeRemoveShelfItem(specTypeShelfBookIds, ShelfHelper.getSpecTypeShelfBookIds(list, 3), emptyList(), true)
        }
        // The archive is marked deleted even when the list is null or empty.
        updateArchiveOffline(archiveId, 2)
    }

    companion object {
        const val ARCHIVE_OFFLINE_DELETE = 2
        const val ARCHIVE_OFFLINE_MODIFY = 1
        const val OFFLINE_ADD = 1
        const val OFFLINE_ARCHIVED = 4
        const val OFFLINE_DELETE = 2
        const val REMOVE_ARCHIVE_WITH_SHELF_DELETE = 2
        const val SHELF_ALL_PRELOAD_PER_COUNT = 100
        /**
         * 1800000 ms is 30 minutes.
         */
        const val SHELF_ALL_PRELOAD_PER_TIME = 1800000
        private val SHELF_ITEM_COVER_SIZE = Covers.Size.Large
        /**
         * Clears bit 2 of intergrateAttr, which sqlSetShelfItemUpdated sets. Other bits are left
         * alone.
         */
        private const val sqlClearShelfItemUpdated = "UPDATE ShelfItem SET intergrateAttr = intergrateAttr &~ 2 WHERE ShelfItem.book = ?  AND type = ? "
        private const val sqlDeleteArchives = "DELETE FROM Archive WHERE archiveId IN "
        private const val sqlGelShelfAlbumIds = "SELECT albumId FROM ShelfItem WHERE type = 3 AND vid = ? AND albumId IS NOT NULL ORDER BY readUpdateTime DESC LIMIT ?"
        private const val sqlGetShelfCountByUserVid = "SELECT COUNT(*)  FROM ShelfItem WHERE ShelfItem.vid = ? "
        private val sqlGetShelfBookList: String = "SELECT " + ShelfServiceModule.sqlBookBriefItems.invoke() + "," + ShelfItem.getQueryFields("finishReading", "type") + " FROM Book JOIN ShelfItem ON Book.id = ShelfItem.book AND ShelfItem.vid = ?"
        /**
         * Only books (type 0), newest read first. idx breaks ties when readUpdateTime is equal.
         */
        private val sqlGetShelfBookForSelect: String = (sqlGetShelfBookList + " AND ShelfItem.type = 0 ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")
        private val sqlQueryShelfOffline: String = ("SELECT " + ShelfItem.getAllQueryFields() + "," + Book.getQueryFields("id", "bookId") + " FROM ShelfItem JOIN Book ON ShelfItem.book = Book.id WHERE ShelfItem.vid = ? AND ShelfItem.offline != 0 " + " ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")
        private val sqlGetShelfItem: String = "SELECT " + ShelfServiceModule.sqlBookBriefItems.invoke() + "," + ShelfItem.getAllQueryFields() + " FROM Book JOIN ShelfItem ON Book.id = ShelfItem.book WHERE ShelfItem.vid = ?  AND Book.bookId = ? AND ShelfItem.type = ?"
        private val sqlGetFriendShelfItem: String = "SELECT " + (FriendShelfItem.getAllQueryFields() + "," + ShelfServiceModule.sqlBookBriefItems.invoke().toString()) + " FROM FriendShelfItem JOIN Book ON FriendShelfItem.book = Book.id WHERE FriendShelfItem.vid = ?  AND Book.bookId = ?  AND FriendShelfItem.type = ? LIMIT 1"
        private val sqlQueryArchiveOffline: String = "SELECT " + Archive.getAllQueryFields() + " FROM Archive WHERE Archive.offline != 0 "
        private val sqlGetShelfBookForPreload: String =
            "SELECT " + Book.getQueryFields("id", "bookId", "format", "type", "payType", "version", "soldout", "updateTime", "lastChapterIdx", "ispub", "intergrateAttr") + " FROM Book JOIN ShelfItem ON ShelfItem.book = Book.id AND ShelfItem.vid = ? " + (" AND ShelfItem.show = 1 " + " AND ShelfItem.type = 0")
        internal var onBooksAdded: Function0<Unit> = {}
        internal var onShelfSync: Function0<Unit> = {}
        private val sqlGetShelfList: String =
            "SELECT " + (ShelfItem.getQueryFields("archiveId", "readUpdateTime", "finishReading", "readProgress", "madarinLatin", "authorLatin", "type", "secret", "isTop", "intergrateAttr") + "," + Book.getQueryFields("id", "cover", "bookId", "title", "type", "bookStatus", "updateTime", "payType", "category", "soldout", "author", "ispub", "offlineStatus", "ttsOfflineStatus", "intergrateAttr", "otherType")) + " FROM ShelfItem JOIN Book ON ShelfItem.book = Book.id AND ShelfItem.vid = ? " + " AND ShelfItem.show = 1 " + " AND (ShelfItem.offline IS NULL OR (ShelfItem.offline & 2) <= 0) AND ShelfItem.type = 0"
        private val sqlGetShelfListOrderedByArchiveId: String = sqlGetShelfList + " AND ShelfItem.archiveId = ? " + (" ORDER BY ShelfItem.isTop DESC, ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")
        private val sqlGetShelfListOrdered: String = sqlGetShelfList + " ORDER BY ShelfItem.isTop DESC, ShelfItem.readUpdateTime DESC"
        private val sqlGetShelfBookListWithArchive: String = (sqlGetShelfList + " ORDER BY ShelfItem.isTop DESC, ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")
        /**
         * Like the list query, this treats a book pending deletion as already off the shelf.
         */
        private const val sqlIsBookInShelf = "SELECT EXISTS ( SELECT 1 FROM ShelfItem JOIN Book ON ShelfItem.vid = ?  AND (ShelfItem.offline IS NULL OR (ShelfItem.offline & 2) <= 0) AND ShelfItem.book = Book.id AND Book.bookId = ?  AND ShelfItem.type = ? ) AS isexist"
        /**
         * Archive id 0 is the home shelf, so it is never listed as an archive row.
         */
        private val sqlQueryArchives: String = ("SELECT " + Archive.getAllQueryFields() + " FROM Archive WHERE ((Archive.offline&2) <= 0  OR Archive.offline IS NULL)  AND Archive.archiveId != 0 ORDER BY Archive.archiveId")
        /**
         * Sets the bits in the first argument, then clears those in the second: with offline 5,
         * set 2 and clear 1, (5|2)&~1 = 6. #bookIdList is a placeholder for the ShelfItem.book id
         * list and has to be replaced before the statement runs.
         */
        private const val sqlModifyShelfOfflineAttr = "UPDATE ShelfItem SET offline = ((ShelfItem.offline|(?))&~(?)) WHERE ShelfItem.vid = ? AND ShelfItem.book IN (#bookIdList) AND ShelfItem.type = ? "
        private const val sqlQueryShelfPdfBookId = "SELECT Book.bookId FROM ShelfItem JOIN Book ON ShelfItem.book = Book.id WHERE Book.type = 11 AND (Book.otherType IS NULL OR INSTR(Book.otherType, 'epub') = 0)  ORDER BY ShelfItem.readUpdateTime DESC"
        private const val sqlRemoveShelfByVid = "DELETE FROM ShelfItem WHERE ShelfItem.vid = ?"
        /**
         * The subquery maps public bookIds to Book.id, because ShelfItem.book holds Book.id.
         */
        private const val sqlRemoveShelfItems = "DELETE FROM ShelfItem WHERE ShelfItem.vid = ?  AND ShelfItem.type = ?  AND ShelfItem.book IN (SELECT Book.id FROM Book WHERE Book.bookId IN (#bookIdList))"
        private const val sqlReplaceShelfItemOfflineAttr = "UPDATE ShelfItem SET offline = ?  WHERE ShelfItem.vid = ?  AND ShelfItem.type = ?  AND ShelfItem.book IN (#bookIdList)"
        private const val sqlSetShelfItemUpdated = "UPDATE ShelfItem SET intergrateAttr = intergrateAttr | 2 WHERE ShelfItem.book = ?  AND type = ? "
        private const val sqlUnArchiveShelf = "UPDATE ShelfItem SET archiveId =  0 WHERE archiveId IN "
        private val sqlQueryGetRelatedLectureShelfByBookId: String =
            "SELECT " + (ShelfItem.getAllQueryFields() + "," + ShelfServiceModule.sqlBookBriefItems.invoke().toString()) + " FROM ShelfItem JOIN Book ON ShelfItem.book = Book.id WHERE Book.id IN (#bookIdList) " + " AND ShelfItem.type = 1 AND ShelfItem.vid = ? "
        private val sqlGetShelfBookListWithArchiveForSyncUpdate: String = (sqlGetShelfBookForPreload + " ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")
        /**
         * This keeps only the listed books of the given type and deletes every other row of that
         * type for the user.
         */
        private const val sqlDeleteAndIgnoreByBookId =
            "DELETE FROM ShelfItem WHERE ShelfItem.vid = ?  AND ShelfItem.type = ?  AND ShelfItem.book NOT IN (#bookIdList)"
    }
}
