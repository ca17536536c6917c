/*
 * Keeps the signed-in account's bookshelf in local SQLite tables (ShelfItem, Book, Archive,
 * BookChapterInfo) and mirrors each change to the server through request calls such as AddBook,
 * DeleteBook, Archive, DeleteArchive, RenameArchive and Sync, which this class does not define.
 * Write paths follow one order: the local rows change first, usually inside doOnSubscribe, with a
 * pending bit set in ShelfItem.offline or Archive.offline; then the request runs, and only a
 * successful reply clears the bit. resendOfflineShelf and resendOfflineArchive later replay rows
 * whose bit is still set. Read paths turn joined cursors into ShelfBook, ArchiveBooks and
 * HomeShelf objects, and many writers stamp ModuleContext.SHELF_UPDATE_TIME so readers can tell
 * the shelf changed.
 */
package com.tencent.calvaza.bookshelf.model

import android.content.ContentValues
import android.database.Cursor
import android.util.Log

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.BookUpdateList
import com.tencent.calvaza.book.isMPArticle
import com.tencent.calvaza.book.isMpReadRecord
import com.tencent.calvaza.book.isStoryFeedBook
import com.tencent.calvaza.book.isSubscribedMPBook
import com.tencent.calvaza.book.isNormalBook
import com.tencent.calvaza.book.isTrailPaperBook
import com.tencent.calvaza.bookshelf.ShelfHelper
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.shelfservice.model.ShelfBookUpdateReadTimeComparator
import com.tencent.calvaza.home.LightReadFeed.model.LightTimeLineService
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Archive
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookChapterInfo
import com.tencent.calvaza.model.domain.FriendShelfItem
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.model.OfficialArticleService
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.prefs.DevicePrefs
import com.tencent.calvaza.prefs.Preferences
import com.tencent.calvaza.profile.model.FriendShelfService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.log.osslog.TransformerKeyFunc
import com.tencent.calvaza.util.log.osslog.TransformerPerf
import com.tencent.calvaza.util.rdm.WRCrashReport
import com.tencent.calvaza.rxutil.TransformerFlatten

import java.util.Date
import java.util.LinkedList
import java.util.Queue

import moai.core.utilities.appstate.AppStatuses
import moai.core.watcher.Watchers
import moai.feature.Features
import moai.rx.TransformerShareTo
import moai.rx.TransformerZipResult

import rx.Observable

/**
 * Gains every BaseShelfService member by delegating to impl, so an unqualified call that is not
 * written in this class resolves either there or in CalvaZaKotlinService.
 */
class ShelfService(
        impl: BaseShelfService
) : CalvaZaKotlinService(), BaseShelfService by impl {

    /**
     * Routes one book into addBooksToShelf: SHELF_TYPE_LECTURE puts it in the lecture list, and
     * any other type value puts it in the book list. A null book or a blank bookId emits false at
     * once and touches neither the database nor the server. updateSecret is always passed as true,
     * so the account's add-to-shelf secret setting applies to the saved book.
     */
    fun addBookToShelf(book: Book?, type: Int, checkShelf: Boolean = false, promptId: String = ""): Observable<Boolean> {
        return if (null == book || book.bookId.isNullOrBlank()) {
            WRLog.log(Log.ERROR, TAG, "book is null")
            Observable.just(false)
        } else {
            val bookId = book.bookId
            WRLog.log(Log.DEBUG, TAG, "addBookToShelf [$bookId] type:$type")
            if (type == SHELF_TYPE_LECTURE) {
                addBooksToShelf(null, mutableListOf(book.bookId), promptId, true, checkShelf)
            } else {
                addBooksToShelf(mutableListOf(book.bookId), null, promptId, true, checkShelf)
            }
        }
    }

    /**
     * Same routing as addBookToShelf, but for a bare id. Only an empty string is rejected here, so
     * a blank id such as " " still reaches addBooksToShelf.
     */
    fun addBookToShelfByBookId(bookId: String, type: Int, checkShelf: Boolean = false, promptId: String = ""): Observable<Boolean> {
        return if (bookId.isEmpty()) {
            WRLog.log(Log.ERROR, TAG, "bookId is null")
            Observable.just(false)
        } else {
            WRLog.log(Log.DEBUG, TAG, "addBookToShelf [$bookId] type:$type")
            if (type == SHELF_TYPE_LECTURE) {
                addBooksToShelf(null, mutableListOf(bookId), promptId, true, checkShelf)
            } else {
                addBooksToShelf(mutableListOf(bookId), null, promptId, true, checkShelf)
            }
        }
    }

    /**
     * Removes a single book of the given shelf type for the current account. When no such
     * ShelfItem exists, it emits true without any request. Otherwise a ShelfBook copy carries the
     * stored archiveId and the type into the list overload. Any error from that chain is logged
     * and turned into true, so callers of this overload never see a failure.
     */
    @JvmOverloads
    fun removeBookFromShelf(book: Book, type: Int, deleteBook: Boolean = false): Observable<Boolean> {
        val vid: String = AccountManager.getInstance().currentLoginAccountVid
        return getShelfItem(vid, book.bookId, type)?.run {
            // The copy gets shelfType and archiveId because the list overload splits its input by
            // type through getSpecTypeShelfBookIds and passes archiveId on.
            val tempShelfBook = ShelfBook()
            tempShelfBook.cloneFrom(book)
            tempShelfBook.archiveId = this.archiveId
            tempShelfBook.shelfType = type
            removeBookFromShelf(mutableListOf(tempShelfBook), tempShelfBook.archiveId, deleteBook).onErrorReturn {
                WRLog.log(Log.ERROR, TAG, "removeBookFromShelf bookId:${book.bookId} type:$type error", it)
                true
            }
        } ?: Observable.just(true)
    }

    /**
     * Splits the books by shelf type and does the local bookkeeping in doOnSubscribe, which runs
     * on the subscribing thread before doRemoveShelfItem's DeleteBook request starts. Apart from
     * local books, rows are only marked for deletion here. A failed request therefore leaves
     * marked rows that resendOfflineShelf retries, while reads already treat them as gone.
     */
    @JvmOverloads
    fun removeBookFromShelf(shelfBooks: List<ShelfBook>, archiveId: Int, deleteBook: Boolean = false): Observable<Boolean> {
        val bookIds = ShelfHelper.getSpecTypeShelfBookIds(shelfBooks, SHELF_TYPE_BOOK)
        val lectureBookIds = ShelfHelper.getSpecTypeShelfBookIds(shelfBooks, SHELF_TYPE_LECTURE)
        return doRemoveShelfItem(bookIds, lectureBookIds, archiveId).doOnSubscribe {
            // Stamped before any row changes, so a reader comparing this time sees the change even
            // if the request later fails.
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            val vid = AccountManager.getInstance().currentLoginAccountVid
            val db = writableDatabase
            // A non-exclusive transaction groups the offline-bit writes, the optional chapter
            // deletes and the local-book removal, so they commit together. endTransaction in
            // finally rolls everything back if an exception skipped setTransactionSuccessful.
            db.beginTransactionNonExclusive()
            try {
                if (bookIds.size > 0) {
                    // Overwrites the whole offline value with OFFLINE_DELETE (2) and drops any
                    // pending add or archive bit. isBookInShelf and the shelf list queries test
                    // this bit and stop returning the rows.
                    replaceShelfItemOfflineAttr(bookIds, vid, OFFLINE_DELETE, SHELF_TYPE_BOOK)
                    // With deleteBook set, each book's data is cleared through BookService, and
                    // its Chapter and BookChapterInfo rows are deleted by string bookId.
                    if (deleteBook) {
                        for (bookId in bookIds) {
                            WRKotlinService.of(BookService::class.java).clearBookData(bookId)
                        }
                        db.delete("Chapter", "bookId IN " + SqliteUtil.getInClause(bookIds), null)
                        db.delete("BookChapterInfo", "bookId IN " + SqliteUtil.getInClause(bookIds), null)
                    }
                    // Local books leave ShelfItem right away instead of waiting for the request.
                    // doRemoveShelfItem later deletes the same ids again on success, and that
                    // second delete matches nothing for them.
                    val localBookIds = ArrayList<String>()
                    for (bookId in bookIds) {
                        if (BookHelper.isLocalBook(bookId)) {
                            localBookIds.add(bookId)
                        }
                        // Each read-record id in the loop triggers deleting official articles
                        // through OfficialArticleService and one report event.
                        if (BookHelper.isMpReadRecord(bookId)) {
                            WRKotlinService.of(OfficialArticleService::class.java).delOfficialArticles()
                            OsslogCollect.logReport(OsslogDefine.OfficialArticle.delete_official_article_list_from_shelf)
                        }
                    }
                    removeShelfItems(localBookIds, vid, SHELF_TYPE_BOOK)
                }
                if (lectureBookIds.size > 0) {
                    replaceShelfItemOfflineAttr(lectureBookIds, vid, OFFLINE_DELETE, SHELF_TYPE_LECTURE)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            // The timeline sync runs only when book-type ids were removed. It starts after the
            // transaction has ended, on the background scheduler, and its errors are dropped to an
            // empty completion.
            if (bookIds.size > 0) {
                WRKotlinService.of(LightTimeLineService::class.java).syncTimeline()
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext { Observable.empty() }
                        .subscribe()
            }
        }
    }

    /**
     * Deletes every ShelfItem row of the given vid, including rows with pending offline bits, so
     * resendOfflineShelf has nothing left to replay for that account.
     */
    fun removeShelfByVid(vid: String) {
        WRLog.log(Log.DEBUG, TAG, "shelf clear all:$vid")
        writableDatabase.execSQL(sqlRemoveShelfByVid,
                arrayOf(vid))
    }

    /**
     * Parses a JSON book sent by a web page and saves it, together with its ShelfItem, under the
     * current account in the default archive. The row is marked OFFLINE_ADD, so a later
     * resendOfflineShelf sends it; no request is made here. An empty string, or a parsed book
     * without a bookId, ends the stream through takeWhile with no item. The whole chain runs on
     * the background scheduler.
     */
    fun addH5BookToShelf(bookParams: String): Observable<Boolean> {
        return Observable.just(bookParams)
                .takeWhile { !it.isNullOrEmpty() }
                .map { JSON.parseObject(it, Book::class.java) }
                .takeWhile { it != null && !it.bookId.isNullOrEmpty() }
                .map {
                    val wdb = writableDatabase
                    it.updateOrReplace(wdb)
                    val shelfItem = ShelfItem()
                    shelfItem.book = it
                    shelfItem.vid = AccountManager.getInstance().currentLoginAccountVid
                    // Book.type 1 selects the lecture shelf, and every other type value selects
                    // the book shelf.
                    shelfItem.type = if (it.type == 1) SHELF_TYPE_LECTURE else SHELF_TYPE_BOOK
                    shelfItem.archiveId = DEFAULT_SHELF_ARCHIVE_ID
                    // The romanized title and author are stored on the row; fillArchive later
                    // copies them into titleLatin and authorLatin.
                    shelfItem.madarinLatin = UserHelper.mandarinRomanization(it.title)
                    shelfItem.authorLatin = UserHelper.mandarinRomanization(it.author)
                    shelfItem.readUpdateTime = Date()
                    shelfItem.offline = OFFLINE_ADD
                    shelfItem.updateOrReplace(wdb)
                    ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                    true
                }.onErrorResumeNext(Observable.empty()).onErrorReturn {
                    false
                }
                .subscribeOn(WRSchedulers.background())
    }

    /**
     * Writes the book and its ShelfItem synchronously on the calling thread, under the current
     * account and in the default archive. No offline bit, romanized names or SHELF_UPDATE_TIME are
     * set here, and no request is made.
     */
    fun addLocalBookToBookShelf(localBook: Book) {
        val item = ShelfItem()
        item.book = localBook
        item.type = SHELF_TYPE_BOOK
        item.vid = AccountManager.getInstance().currentLoginAccountVid
        item.archiveId = DEFAULT_SHELF_ARCHIVE_ID
        item.readUpdateTime = Date(System.currentTimeMillis())
        item.updateOrReplaceAll(writableDatabase)
    }

    /**
     * getMyShelfBookCount applies no type, show or offline filter, so a count of 1 gives false and
     * a count of 2 gives true.
     */
    fun myShelfHasBook(): Boolean {
        return getMyShelfBookCount() > 1 //storyfeedBook
    }

    /**
     * Adds books locally, then remotely. ShelfCheck receives checkShelf, the total id count across
     * both lists (2 books and 1 lecture give 3) and the book ids. Both types are then saved with
     * one shared Date, AddBook is sent, and a successful result clears OFFLINE_ADD on both lists.
     * The final map emits true whether or not the result succeeded. An unsuccessful result leaves
     * the OFFLINE_ADD bit set for resendOfflineShelf.
     */
    private fun addBooksToShelf(
            bookIds: List<String>?, lectureBookIds: List<String>?,
            promptId: String, updateSecret: Boolean, checkShelf: Boolean = false) : Observable<Boolean> {

        val date = Date()
        return Observable.just(checkShelf)
                .compose(ShelfCheck(checkShelf,
                        (bookIds?.size ?: 0) + (lectureBookIds?.size ?: 0),
                        bookIds)).flatMap {
            // zipWith needs one item from each side. saveBookToShelf emits a single null for an
            // absent list, so the zip still fires and AddBook still runs when only one type has
            // ids.
            saveBookToShelf(bookIds, SHELF_TYPE_BOOK, date, updateSecret)
            .zipWith(saveBookToShelf(lectureBookIds, SHELF_TYPE_LECTURE, date, updateSecret),
                    { _: List<ShelfItem>?, _: List<ShelfItem>? -> true })
            .flatMap {
                // Stamped after both local saves and before the request is sent.
                ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                // Null lists are replaced by empty lists for the request.
                AddBook(bookIds ?: listOf(), lectureBookIds ?: listOf(), promptId, 0)
            }
        }.map { result ->
            if (result != null && result.isSuccess) {
                modifyShelfItemOfflineAttr(AccountManager.getInstance().currentLoginAccountVid,
                        bookIds, lectureBookIds, 0, OFFLINE_ADD)
            }
            true
        }
    }

    /**
     * Moves ShelfItem rows of one type between archives. Rows are matched by vid, by the numeric
     * Book ids from Book.generateId, and by type. When toRemove is set, the match narrows to rows
     * currently in archiveId, and they are sent to UNARCHIVE_ID. Example: toRemove true with
     * archiveId 3 moves only rows now in archive 3 to 0; toRemove false with archiveId 3 moves
     * every matched row into 3.
     */
    private fun archiveDBBooks(bookIds: List<String>, vid: String, type: Int, archiveId: Int, toRemove: Boolean) {
        val ids = bookIds.map { Book.generateId(it).toString() }.toTypedArray()
        val inClause = SqliteUtil.getInClause(*ids)
        // The string id clause is built only for the log line below.
        val bookIdsInClause = SqliteUtil.getInClause(bookIds)
        WRLog.log(Log.DEBUG, TAG, "archive books:$bookIdsInClause,archiveId:$archiveId,toRemove:$toRemove")
        // The type is inlined as a number, while vid stays the single bound argument.
        val where = StringBuilder("vid")
        where.append(" = ? AND ")
        where.append("book")
        where.append(" IN ").append(inClause).append(" AND ").append("type")
        where.append(" = ")
        where.append(type)
        // Without this clause, a removal would also pull rows out of other archives they had been
        // moved to.
        if (toRemove) {
            where.append(" AND ").append("archiveId").append(" = ").append(archiveId)
        }
        val values = ContentValues()
        values.put("archiveId", if (toRemove) UNARCHIVE_ID else archiveId)
        writableDatabase.update("ShelfItem", values, where.toString(), arrayOf(vid))
    }

    /**
     * Sends the Archive request. Only a successful result clears the OFFLINE_ARCHIVED bit on both
     * lists. A null or failed result emits false and leaves the bit set for resendOfflineShelf.
     */
    private fun doArchiveShelf(bookIds: List<String>, lectureBookIds: List<String>, archiveId: Int,
                               archiveName: String): Observable<Boolean> {
        return Archive(bookIds, lectureBookIds, archiveId, archiveName).map { result ->
            if (result != null && result.isSuccess) {
                val vid = AccountManager.getInstance().currentLoginAccountVid
                modifyShelfItemOfflineAttr(vid, bookIds, lectureBookIds, 0, OFFLINE_ARCHIVED)
                true
            } else {
                false
            }
        }
    }

    /**
     * On a successful DeleteArchive, deleteArchives removes the Archive row and moves its shelf
     * rows back to archive 0. Otherwise it emits false, and the archive keeps its
     * ARCHIVE_OFFLINE_DELETE mark for resendOfflineArchive.
     */
    private fun doDeleteArchive(archiveId: Int): Observable<Boolean> {
        return DeleteArchive(archiveId).map { result ->
            if (result != null && result.isSuccess) {
                deleteArchives(mutableListOf(archiveId))
                true
            } else {
                false
            }
        }
    }

    /**
     * Sends DeleteBook for both lists. Whenever the request emits, it deletes the current
     * account's matching ShelfItem rows for each non-empty list; the emitted value itself is not
     * inspected. archiveId is used only for the log line.
     */
    private fun doRemoveShelfItem(bookIds: List<String>, lectureBookIds: List<String>, archiveId: Int): Observable<Boolean> {
        val observer = DeleteBook(bookIds, lectureBookIds)
        WRLog.log(Log.DEBUG, TAG, "remove books $bookIds remove lectureBooks $lectureBookIds archiveId $archiveId")
        return observer.map {
            val vid = AccountManager.getInstance().currentLoginAccountVid
            if (bookIds.isNotEmpty()) {
                removeShelfItems(bookIds, vid, SHELF_TYPE_BOOK)
            }
            if (lectureBookIds.isNotEmpty()) {
                removeShelfItems(lectureBookIds, vid, SHELF_TYPE_LECTURE)
            }
            true
        }
    }

    /**
     * Sends RenameArchive with empty id lists. On success it writes an Archive object holding this
     * archiveId and offline 0, which clears the ARCHIVE_OFFLINE_MODIFY mark that renameArchive
     * set.
     */
    private fun doRenameArchive(archiveId: Int, archiveName: String): Observable<Boolean> {
        return RenameArchive(archiveId, archiveName, ArrayList(), ArrayList()).map { result ->
            if (result != null && result.isSuccess) {
                val archive = Archive()
                archive.archiveId = archiveId
                archive.offline = 0
                archive.update(writableDatabase)
                WRLog.log(Log.DEBUG, TAG, "doRename archive[$archiveId]:$archiveName")
                true
            } else {
                false
            }
        }
    }

    /**
     * Applies archiveDBBooks once per type and skips a null or empty list. Both lists share vid,
     * archiveId and toRemove, and the work runs synchronously on the caller's thread.
     */
    fun archiveBooks(vid: String, bookIds: List<String>?, lectureBookIds: List<String>?, archiveId: Int, toRemove: Boolean) {
        if (bookIds != null && bookIds.isNotEmpty()) {
            archiveDBBooks(bookIds, vid, SHELF_TYPE_BOOK, archiveId, toRemove)
        }
        if (lectureBookIds != null && lectureBookIds.isNotEmpty()) {
            archiveDBBooks(lectureBookIds, vid, SHELF_TYPE_LECTURE, archiveId, toRemove)
        }
    }

    /**
     * Moves books into archiveId, or out of every archive with UNARCHIVE_ID, locally at
     * subscription, then sends Archive. A name is sent only for a real archive; UNARCHIVE_ID sends
     * an empty name.
     */
    fun archiveShelf(bookIds: List<String>, lectureBookIds: List<String>, archiveId: Int, archiveName: String): Observable<Boolean> {
        WRLog.log(Log.DEBUG, TAG, "bookIds:" + bookIds + "lectureBookIds:" + lectureBookIds + "archiveShelf:" + archiveId + ",archiveName:" + archiveName)
        return doArchiveShelf(bookIds, lectureBookIds, archiveId,
                if (archiveId == UNARCHIVE_ID) "" else archiveName).doOnSubscribe {
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            val vid = AccountManager.getInstance().currentLoginAccountVid
            // An Archive row is stored only for a real archive, so getArchiveList and
            // getHomeShelfArchiveBooks list the folder immediately.
            if (archiveId != UNARCHIVE_ID) {
                val archive = Archive()
                archive.archiveId = archiveId
                archive.name = archiveName
                archive.updateOrReplace(writableDatabase)
            }
            archiveBooks(vid, bookIds, lectureBookIds, archiveId, false)
            // Sets OFFLINE_ARCHIVED (add 4, erase 0). doArchiveShelf clears it only on success, so
            // a failure leaves it for resendOfflineShelf to replay with the stored archive name.
            modifyShelfItemOfflineAttr(vid, bookIds, lectureBookIds, OFFLINE_ARCHIVED, 0)
        }
    }

    /**
     * At subscription, deleting an archive first moves the given books back to archive 0 and marks
     * the archive ARCHIVE_OFFLINE_DELETE (2). sqlQueryArchives hides archives carrying that bit,
     * so the folder disappears from reads at once. DeleteArchive then runs and, on success,
     * removes the row.
     */
    fun deleteArchive(archiveId: Int, shelfBooks: List<ShelfBook>?): Observable<Boolean> {
        return doDeleteArchive(archiveId).doOnSubscribe {
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            val vid = AccountManager.getInstance().currentLoginAccountVid
            if (shelfBooks != null && shelfBooks.isNotEmpty()) {
                archiveBooks(vid,
                        ShelfHelper.getSpecTypeShelfBookIds(shelfBooks, SHELF_TYPE_BOOK),
                        ShelfHelper.getSpecTypeShelfBookIds(shelfBooks, SHELF_TYPE_LECTURE), UNARCHIVE_ID, false)
            }
            val archive = Archive()
            archive.archiveId = archiveId
            archive.offline = ARCHIVE_OFFLINE_DELETE
            archive.update(writableDatabase)
        }
    }

    /**
     * Deletes the Archive rows and moves every ShelfItem in those archives to 0. Neither statement
     * filters by vid. The id list is appended to the SQL as text rather than bound.
     */
    fun deleteArchives(archiveIds: List<Int>) {
        val inClause = SqliteUtil.getInClause(archiveIds)
        writableDatabase.execSQL(sqlDeleteArchives + inClause)
        writableDatabase.execSQL(sqlUnArchiveShelf + inClause)
        WRLog.log(Log.DEBUG, TAG, "deleteArchives: $inClause")
    }

    /**
     * On the background scheduler, looks for the current account's "mpbook" book-type row.
     * syncMyShelf runs only when that row is absent; an existing row ends with true and no
     * request. All errors are swallowed.
     */
    fun refreshOfficialArticleInShelf() {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        Observable.just(vid)
                .map { getShelfItem(it,
                        "mpbook", SHELF_TYPE_BOOK) }
                .flatMap { if (it == null) syncMyShelf(vid) else Observable.just(true) }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    Observable.empty()
                }
                .subscribe()
    }

    /**
     * For a non-empty list, loads the books through BookService, flattens them and saves one
     * ShelfItem per book. Every item gets the same readDate, the default archive and OFFLINE_ADD,
     * and the items are collected into one list. A null or empty list emits a single null so that
     * zipWith in addBooksToShelf still pairs.
     */
    internal fun saveBookToShelf(bookIds: List<String>?, type: Int, readDate: Date,
                                 updateSecret: Boolean): Observable<List<ShelfItem>> {
        return if (bookIds != null && bookIds.size != 0) {
            WRKotlinService.of(BookService::class.java).listBooks(bookIds)
                    .compose(TransformerFlatten())
                    .map {
                        val vid = AccountManager.getInstance().currentLoginAccountVid
                        // With updateSecret set, a book that is not already secret takes the
                        // account's add-to-shelf secret setting and is rewritten; an already
                        // secret book stays secret. resendOfflineShelf passes false, so replays
                        // keep the stored flag.
                        if (updateSecret) {
                            if (!it.secret) {
                                it.secret = AccountSettingManager.getInstance().addToShelfSecret
                                it.updateOrReplace(writableDatabase)
                            }
                        }
                        // An empty bookId is only reported; the row is still built and saved.
                        if (it.bookId.isNullOrEmpty()) {
                            WRCrashReport.reportToRDM("saveBookToShelf bookID is empty$bookIds")
                        }
                        val shelfItem = ShelfItem()
                        shelfItem.book = it
                        shelfItem.vid = vid
                        shelfItem.type = type
                        shelfItem.archiveId = DEFAULT_SHELF_ARCHIVE_ID
                        shelfItem.readUpdateTime = readDate
                        shelfItem.offline = OFFLINE_ADD
                        shelfItem.updateOrReplaceAll(writableDatabase)
                        UserHelper.mandarinDomain(shelfItem)
                        shelfItem
                    }.toList()
        } else {
            Observable.just<List<ShelfItem>>(null)
        }
    }

    /**
     * Refreshes chapter update flags for the current account's shelf at most once per 30 minutes
     * (30*60*1000 = 1,800,000 ms) and only while the app is in the foreground. For example, a last
     * sync 10 minutes ago gives 600,000 < 1,800,000 and skips the refresh. The timestamp is stored
     * before the work starts, so a failing run still waits the full interval. Only unarchived
     * book-type rows are read (withArchive false); they are filtered to txt, network novel and
     * article kinds and queued for syncChapterUpdateInfo.
     */
    fun syncAllBookChapterInfoInShelf() {
        val lastSyncBookChapterTime = Preferences.of(DevicePrefs::class.java).lastSyncBookChapterTime
        if (!AppStatuses.isAppOnBackGround() && (System.currentTimeMillis() - lastSyncBookChapterTime >= 30 * 60 * 1000)) {
            DeviceInfoDeviceStorage.lastSyncBookChapterTime.set(System.currentTimeMillis())
            WRLog.log(Log.INFO, TAG, "syncAllBookChapterInfoInShelf $lastSyncBookChapterTime")
            Observable.fromCallable {
                val books = WRKotlinService.of(ShelfService::class.java)
                        .getMyShelfBookListForPreload(AccountManager.getInstance().currentLoginAccountVid, Int.MAX_VALUE, false)
                books.filter { BookHelper.isTxt(it) ||
                        BookHelper.isNetworkNovel(it) ||
                        BookHelper.isMPArticleBook(it) ||
                        BookHelper.isArticleBook(it)
                }
            }.flatMap {
                syncChapterUpdateInfo(LinkedList(it))
            }.onErrorResumeNext(Observable.empty())
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
        }
    }

    /**
     * Drains the queue in batches of at most 100 ids per GetBookUpdate request, and calls itself
     * from flatMap once a batch is stored, so batches run one after another on the same queue. For
     * example, 250 queued books give batches of 100, 100 and 50, then an empty completion. Each
     * polled book is cast to ShelfBook, which holds for the list syncAllBookChapterInfoInShelf
     * builds. Books already flagged updated, and books of other kinds, are polled and dropped
     * without being sent.
     */
    private fun syncChapterUpdateInfo(books: Queue<Book>): Observable<BookUpdateList> {
        if (books.size == 0) {
            return Observable.empty()
        }
        val bookIds = mutableListOf<String>()
        val lastChapterIdxs = mutableListOf<Int>()
        val syncKeys = mutableListOf<Long>()
        val bookHash = HashMap<String, Book>()
        while (books.size > 0 && bookIds.size < 100) {
            val book = books.poll()
            if (book != null) {
                val bookId = book.bookId
                val shelfBook = book as ShelfBook
                var bookInfo: BookChapterInfo? = shelfBook.chapterInfo
                // A missing BookChapterInfo is created and attached to the book, so the reply
                // handler below can use chapterInfo without a null check.
                if (bookInfo == null) {
                    bookInfo = BookChapterInfo()
                    bookInfo.bookId = book.bookId
                    shelfBook.chapterInfo = bookInfo
                }
                if (bookInfo.isUpdated) {
                    continue
                } else if (BookHelper.isTxt(book) || BookHelper.isNetworkNovel(book)) {
                    // Novels report their lastChapterIdx together with the sync key; article kinds
                    // always report 0.
                    syncKeys.add(bookInfo.syncKey)
                    lastChapterIdxs.add(shelfBook.lastChapterIdx)
                    bookIds.add(bookId)
                    bookHash[bookId] = book
                } else if (BookHelper.isMPArticleBook(book) || BookHelper.isArticleBook(book)) {
                    syncKeys.add(bookInfo.syncKey)
                    lastChapterIdxs.add(0)
                    bookIds.add(bookId)
                    bookHash[bookId] = book
                }
            }
        }
        return WRKotlinService.of(BookService::class.java).GetBookUpdate(bookIds, lastChapterIdxs, syncKeys)
                .doOnNext { updateList ->
                    writableDatabase.beginTransaction()
                    // All rows of one reply are written in a single transaction, and
                    // endTransaction in finally rolls them back if any write throws.
                    try {
                        var shelfUpdated = false
                        for (update in updateList.data) {
                            if (update.bookId.isNullOrEmpty()) {
                                continue
                            }
                            // The reply is matched to this batch's books by bookId through
                            // bookHash.
                            val curBook = bookHash[update.bookId!!]
                            if (BookHelper.isTxt(curBook) || BookHelper.isNetworkNovel(curBook)) {
                                val bookInfo = (curBook as ShelfBook).chapterInfo!!
                                // A novel counts as updated when the server's last chapter index
                                // passes the stored maximum and a maximum was stored before.
                                // Stored 40 with reply 42 gives true; stored 0 with reply 42 gives
                                // false. Either way, the maximum becomes 42.
                                bookInfo.isUpdated = update.lastChapterIdx > bookInfo.maxChapterIdx && bookInfo.maxChapterIdx != 0
                                shelfUpdated = shelfUpdated or bookInfo.isUpdated
                                bookInfo.maxChapterIdx = update.lastChapterIdx
                                bookInfo.updateOrReplace(writableDatabase)
                            } else
                                if (BookHelper.isMPArticleBook(curBook) || BookHelper.isArticleBook(curBook)) {
                                    val bookInfo = (curBook as ShelfBook).chapterInfo!!
                                    // Article kinds compare sync keys instead. Stored 5 with reply
                                    // 9 gives true, while a stored key of 0 gives false, so the
                                    // first sync only records the key.
                                    bookInfo.isUpdated = update.synckey > bookInfo.syncKey && bookInfo.syncKey > 0
                                    shelfUpdated = shelfUpdated or bookInfo.isUpdated
                                    bookInfo.syncKey = update.synckey
                                    bookInfo.updateOrReplace(writableDatabase)
                                }
                        }
                        // The stamp and the ShelfWatcher notification happen only when at least
                        // one book in the batch turned updated.
                        if (shelfUpdated) {
                            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
                        }
                        writableDatabase.setTransactionSuccessful()
                    } finally {
                        writableDatabase.endTransaction()
                    }
                }
                .onErrorResumeNext { it: Throwable ->
                    WRLog.log(Log.ERROR, TAG, "syncChapterInfo error", it)
                    // The error is logged and the chain completes empty, which also skips the
                    // recursive flatMap, so books still queued wait for the next run.
                    Observable.empty()
                }
                .flatMap {
                    syncChapterUpdateInfo(books)
                }
    }

    fun getMyShelfForSelect(): List<ShelfBook> {
        return getShelfForSelect(AccountManager.getInstance().currentLoginAccountVid)
    }

    /**
     * Lists the vid's book-type rows newest read first (readUpdateTime, then idx, both descending)
     * as ShelfBook with shelfType SHELF_TYPE_BOOK. The base query has no offline or show filter,
     * so hidden rows and rows pending deletion are included.
     */
    fun getShelfForSelect(vid: String): List<ShelfBook> {
        val cursor = readableDatabase.rawQuery(sqlGetShelfBookForSelect,
                arrayOf(vid))
        val list = ArrayList<ShelfBook>()
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        val it = ShelfBook()
                        it.convertFrom(cursor)
                        it.shelfType = SHELF_TYPE_BOOK
                        list.add(it)
                    } while (cursor.moveToNext())
                }
            } finally {
                cursor.close()
            }
        }

        // Only the first entry whose bookId is "mpbook" is removed from the result.
        val book = list.find { it.bookId == "mpbook" }
        if (book != null) {
            list.remove(book)
        }
        return list
    }

    fun getLectureShelfItem(vid: String, bookId: String): ShelfItem? {
        return getShelfItem(vid, bookId, SHELF_TYPE_LECTURE)
    }

    fun getBookShelfItem(vid: String, bookId: String): ShelfItem? {
        return getShelfItem(vid, bookId, SHELF_TYPE_BOOK)
    }

    /**
     * Returns the first row matching vid, bookId and type. It returns null when there is no row or
     * when conversion throws; the exception is logged, and the cursor is closed in every path.
     */
    fun getShelfItem(vid: String, bookId: String, type: Int): ShelfItem? {
        val cursor = readableDatabase.rawQuery(sqlGetShelfItem, arrayOf(vid, bookId, type.toString()))
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    val shelfItem = ShelfItem()
                    shelfItem.convertFrom(cursor)
                    return shelfItem
                }
            } catch (throwable: Exception) {
                Log.e(TAG, "Error getShelfItem:" + throwable.toString())
            } finally {
                cursor.close()
            }
        }
        return null
    }

    fun getFriendShelfLectureItem(vid: String, bookId: String): FriendShelfItem? {
        return getFriendShelfItem(vid, bookId, SHELF_TYPE_LECTURE)
    }

    /**
     * Same lookup against FriendShelfItem, with the book shelf as the default type and LIMIT 1 in
     * the query.
     */
    @JvmOverloads
    fun getFriendShelfItem(vid: String, bookId: String, type: Int = SHELF_TYPE_BOOK): FriendShelfItem? {
        val cursor = readableDatabase.rawQuery(sqlGetFriendShelfItem, arrayOf(vid, bookId, type.toString()))
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    val shelfItem = FriendShelfItem()
                    shelfItem.convertFrom(cursor)
                    return shelfItem
                }
            } catch (throwable: Exception) {
                Log.e(TAG, "Error getFriendShelfItem():" + throwable.toString())
            } finally {
                cursor.close()
            }
        }
        return null
    }

    /**
     * Returns the vid's rows whose offline value is non-zero, newest read first, each joined with
     * its Book id and bookId. No rows gives null, not an empty list. A NULL offline value fails
     * the != 0 test in SQL, so those rows are left out.
     */
    fun getShelfOffline(vid: String): List<ShelfItem>? {
        val cursor = readableDatabase.rawQuery(sqlQueryShelfOffline, arrayOf(vid))
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    val shelfItems = ArrayList<ShelfItem>()
                    do {
                        val item: ShelfItem = ShelfItem()
                        item.convertFrom(cursor)
                        shelfItems.add(item)
                    } while (cursor.moveToNext())
                    return shelfItems
                }
            } finally {
                cursor.close()
            }
        }
        return null
    }

    /**
     * The caller owns the returned cursor and must close it. It holds the current account's
     * lecture rows that are shown, not pending deletion, and whose Book.intergrateAttr has the 256
     * bit set, newest read first.
     */
    fun getMyLectureBookCursor(): Cursor? {
        val cursor = readableDatabase.rawQuery(getSqlGetLectureShelfForPreload, arrayOf(AccountManager.getInstance().currentLoginAccountVid))
        return cursor
    }

    /**
     * Reads up to limit book-type rows across all archives. It keeps those that
     * isSupportOfflineBook accepts and whose offlineStatus OfflineService reports as able to go
     * offline.
     */
    fun getMyShelfBooksForPreload(limit: Int): Observable<List<Book>> {
        return Observable.from(getMyShelfBookListForPreload(AccountManager.getInstance().currentLoginAccountVid, limit, true))
                .filter { isSupportOfflineBook(it) && WRKotlinService.of(OfflineService::class.java).isCanOffline(it.offlineStatus) }
                .toList()
    }

    /**
     * Keeps, in input order, the import books for which OfflineService returns no record from
     * getOfflineBook(bookId, 0).
     */
    internal fun findNonOfflineImportBook(modelList: List<Book>): List<Book> {
        val books = ArrayList<Book>()
        for (model in modelList) {
            val isImportBook = BookHelper.isImportBook(model.bookId)
            if (isImportBook && WRKotlinService.of(OfflineService::class.java).getOfflineBook(model.bookId, 0) == null) {
                books.add(model)
            }
        }
        return books
    }

    /**
     * Sets the current account's book row readUpdateTime to now and runs on the calling thread.
     * SHELF_UPDATE_TIME and the ShelfWatcher notification happen even when no row exists.
     */
    fun updateShelfItem(bookId: String) {
        val shelfItem = WRKotlinService.of(ShelfService::class.java).getBookShelfItem(AccountManager.getInstance().currentLoginAccountVid, bookId)
        if (shelfItem != null) {
            shelfItem.readUpdateTime = Date()
            shelfItem.update(writableDatabase)
        }
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
        Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
    }

    /**
     * The Date is taken when the method is called, not at subscription, so a delayed subscription
     * still records the call time. The row's update flag is cleared along with the time, and the
     * stream emits a single null as its Void value.
     */
    fun updateShelfBookReadTime(bookId: String, isLecture: Boolean): Observable<Void> {
        val date = Date()
        return Observable.fromCallable {
            val vid = AccountManager.getInstance().currentLoginAccountVid
            val db = writableDatabase
            val getter = if (isLecture) getLectureShelfItem(vid, bookId) else getBookShelfItem(vid, bookId)
            if (getter != null) {
                getter.readUpdateTime = date
                getter.update = false
                getter.update(db)
            }
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
            null
        }
    }

    /**
     * Builds archive headers only, with no books. The default shelf entry comes first, then each
     * archive from sqlQueryArchives in archiveId order, with a fixed fallback name for an unnamed
     * archive. Archives marked for deletion and id 0 are not listed.
     */
    fun getHomeShelfArchiveBooks(): Observable<List<ArchiveBooks>> {
        return Observable.fromCallable {
            mutableListOf<ArchiveBooks>().apply {
                add(ArchiveBooks(DEFAULT_SHELF_ARCHIVE_ID).apply {
                    archiveName = "书架"
                })
                for (archive in getArchiveList()) {
                    add(ArchiveBooks(archive.archiveId).apply {
                        archiveName = if (archive.name.isNullOrEmpty()) "归档" else archive.name
                    })
                }
            }
        }
    }

    /**
     * Pairs a local read of the whole shelf with a server sync for the current account inside one
     * RenderObservable. Both Observables are only built here, not subscribed.
     */
    fun getMyShelf(): RenderObservable<HomeShelf> {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        val shelf: Observable<HomeShelf> = getLocalMyShelf(vid, Int.MAX_VALUE)
        val myShelf: Observable<Boolean> = syncMyShelf(vid)
        return RenderObservable<HomeShelf>(shelf, myShelf)
    }

    /**
     * fromCallable defers the database read to subscription time, and TransformerPerf records its
     * duration under the local shelf load key.
     */
    fun getLocalMyShelf(vid: String, limit: Int = Int.MAX_VALUE): Observable<HomeShelf> {
        return Observable.fromCallable { getHomeShelfWithArchiveBooks(vid, limit) }
                .map { it }
                .compose(TransformerPerf(OsslogDefine.Perf.LoadBookShelfTimeLocal))
    }

    /**
     * Reads every shown, not-deleted row of vid, across all archives and both types, newest read
     * first, into a single default-archive group capped at limit. The group is created only when
     * the query returns rows. initStoryFeedBook then adds the story feed entry if that group lacks
     * it.
     */
    fun getShelfByUpdateTime(vid: String = AccountManager.getInstance().currentLoginAccountVid, limit: Int = Int.MAX_VALUE): HomeShelf {
        val shelf = HomeShelf()
        readableDatabase.rawQuery(sqlGetShelfListWithChapterInfoOrdered,
                arrayOf(vid))?.use {
            if (it.moveToFirst()) {
                val archiveBooks = ArchiveBooks(DEFAULT_SHELF_ARCHIVE_ID)
                archiveBooks.archiveName = "书架"
                shelf.addArchiveBooks(archiveBooks)
                fillArchive(it, archiveBooks, limit)
            }
        }
        val storyBooks = shelf.getArchiveById(
                DEFAULT_SHELF_ARCHIVE_ID)
        initStoryFeedBook(storyBooks)
        return shelf
    }

    /**
     * Returns one archive's books, newest read first and capped at limit, or null when a
     * non-default archive has no rows. The default archive (0) is always returned, created empty
     * if needed, and passed through initStoryFeedBook. Archive 1 gets the fixed archive name, and
     * other ids are left for the caller to name.
     */
    fun getArchiveByArchiveId(vid: String, archiveId: Int, limit: Int = Int.MAX_VALUE): ArchiveBooks? {
        var archiveBooks: ArchiveBooks? = null
        readableDatabase.rawQuery(sqlGetShelfListWithChapterInfoOrderedByArchiveId,
                arrayOf(vid, archiveId.toString()))?.use {
            if (it.moveToFirst()) {
                archiveBooks = ArchiveBooks(archiveId)
                if (archiveId == DEFAULT_SHELF_ARCHIVE_ID) {
                    archiveBooks?.archiveName = "书架"
                }
                if (archiveId == DEFAULT_ARCHIVE_ID) {
                    archiveBooks?.archiveName = "归档"
                }

                fillArchive(it, archiveBooks, limit)
            }
        }
        if (archiveId == DEFAULT_SHELF_ARCHIVE_ID) {
            val archive = archiveBooks ?: ArchiveBooks(archiveId).apply {
                archiveName = "书架"
            }
            archiveBooks = archive
            initStoryFeedBook(archive)
        }
        return archiveBooks
    }

    /**
     * Converts rows into ShelfBook entries, starting at the cursor's current row, which callers
     * have already moved to with moveToFirst. The columns ShelfItem_id and Book_id (dots replaced
     * by underscores) are located once. The limit is checked before each row, so limit 2 stops
     * after two books are added; a null archiveBooks counts as 0 and receives nothing. A row that
     * fails isSupportBook is skipped, and continue in a do-while still runs moveToNext, so the
     * loop advances.
     */
    private fun fillArchive(it: Cursor, archiveBooks: ArchiveBooks?, limit: Int) {
        val shelfIdIndex = it.getColumnIndex("ShelfItem.id".replace(".", "_"))
        val bookIdIndex = it.getColumnIndex("Book.id".replace(".", "_"))
        do {
            if ((archiveBooks?.count ?: 0) >= limit) {
                return
            }
            val pair = ShelfCache.getBookAndShelfItem(it, shelfIdIndex, bookIdIndex)
            val shelfItem = pair.second
            val shelfBook = ShelfBook()
            shelfBook.cloneFrom(pair.first)
            if (!isSupportBook(shelfBook)) {
                continue
            }
            shelfBook.archiveId = shelfItem.archiveId
            shelfBook.readUpdateTime = shelfItem.readUpdateTime
            shelfBook.readingFinished = shelfItem.finishReading
            // A finished book reports 100; other books get BookHelper.getBookReadProgress from the
            // stored readProgress.
            shelfBook.readingProgress = if (shelfBook.isFinishReading) 100 else BookHelper.getBookReadProgress(shelfBook, shelfItem.readProgress)
            // Lecture rows look up a stored lecture vid. When one exists, the offline lecture
            // record is attached; otherwise offlineBook gets the TTS offline record. Book rows use
            // the regular offline book record.
            if (shelfItem.type == SHELF_TYPE_LECTURE) {
                val offlineDownload = OfflineDownload
                shelfBook.lectureBookFirstShow = offlineDownload.getLectureUserVid(shelfBook.bookId)
                if (shelfBook.lectureBookFirstShow.isNotEmpty()) {
                    shelfBook.offlineLecture = OfflineDownload.getOfflineLecture(shelfBook.bookId, shelfBook.lectureBookFirstShow)
                } else {
                    shelfBook.offlineBook = OfflineDownload.getOfflineTTS(shelfBook.bookId)
                }
            } else {
                shelfBook.offlineBook = OfflineDownload.getOfflineBook(shelfBook.bookId)
            }
            shelfBook.titleLatin = shelfItem.madarinLatin
            shelfBook.authorLatin = shelfItem.authorLatin
            // secret is true when either the row or the book says so, so a shelf-level secret
            // cannot be cleared by the book's own flag.
            shelfBook.secret = (shelfItem.secret > 0 || shelfBook.secret)
            shelfBook.paid = shelfItem.paid
            shelfBook.isUpdate = shelfItem.update
            shelfBook.shelfType = shelfItem.type
            archiveBooks?.add(shelfBook)
        } while (it.moveToNext())
    }

    /**
     * Fetches the non-negative sync keys of the book list and the lecture list, and zips them into
     * one Sync request. After TransformerZipResult, the reply's handleResponse writes it to the
     * database for vid, and the stream emits true. doOnError only logs the failure; it does not
     * replace it.
     */
    fun syncMyShelf(vid: String): Observable<Boolean> {
        return Observable.zip(
                WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(ShelfList.generateListInfoId()),
                WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(ShelfList.generateLectureListInfoId()),
                { syncKey: Long, lectureSyncKey: Long ->
                    Sync(syncKey, lectureSyncKey)
                            .doOnNext {
                                WRLog.log(Log.DEBUG, "ShelfService", "syncMyShelf synckey:$syncKey lectureSynckey:$lectureSyncKey")
                            }
                })
                .compose(TransformerZipResult())
                .map { shelfList ->
                    shelfList.handleResponse(writableDatabase, vid)
                    true
                }
                .doOnError {
                    WRLog.log(Log.ERROR, TAG, "syncMyShelf failed", it)
                }
                .compose(TransformerKeyFunc(OsslogDefine.KeyFunc.OpenBookShelf))
                .compose(TransformerShareTo("myshelf"))
    }

    /**
     * For web callers: an empty vid emits false without a request, and a failed sync emits false
     * instead of an error. The sync runs on the background scheduler.
     */
    fun syncMyShelfFromH5(): Observable<Boolean> {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        return if(!vid.isNullOrEmpty()) {
            syncMyShelf(vid).onErrorReturn {
                        false
                    }.subscribeOn(WRSchedulers.background())
        } else Observable.just(false)
    }

    /**
     * withArchive true reads book-type rows from every archive; false reads only unarchived rows
     * (archiveId 0). Both exclude hidden rows and rows pending deletion, order newest read first,
     * and bind limit as the LIMIT argument in string form. Each row becomes a ShelfBook returned
     * as a Book.
     */
    internal fun getMyShelfBookListForPreload(vid: String, limit: Int, withArchive: Boolean): List<Book> {
        val cursor = if (withArchive) readableDatabase.rawQuery(sqlGetShelfBookListWithArchive,
                arrayOf(vid, limit.toString())) else readableDatabase.rawQuery(sqlGetShelfBookListOrderedForPreload,
                arrayOf(vid, limit.toString()))
        val list = ArrayList<Book>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val book = ShelfBook()
                    book.convertFrom(it)
                    list.add(book)
                } while (it.moveToNext())
            }
        }
        return list
    }

    /**
     * Builds the home shelf, then adds each non-empty, non-default archive as an entry of its own
     * into the default archive's list, so folders sit among the books. The combined list is sorted
     * with ShelfBookUpdateReadTimeComparator. The archives also stay in archiveLists, and an empty
     * shelf is returned unchanged.
     */
    private fun getHomeShelfWithArchiveBooks(vid: String, limit: Int): HomeShelf {
        return getHomeShelf(vid, limit).apply {
            if (!isEmpty) {
                var rootBooks = getArchiveById(
                        DEFAULT_SHELF_ARCHIVE_ID)
                // When the default group is absent, a new one is inserted at index 0 so it stays
                // first in archiveLists.
                if (rootBooks == null) {
                    rootBooks = ArchiveBooks(DEFAULT_SHELF_ARCHIVE_ID)
                    rootBooks.archiveName = "书架"
                    archiveLists.add(0, rootBooks)
                }
                rootBooks.run {
                    val rootList = list
                    for (archive in archiveLists) {
                        if (!archive.isEmpty() && archive.archiveId != DEFAULT_SHELF_ARCHIVE_ID) {
                            rootList.add(archive)
                        }
                    }
                    rootList.sortWith(ShelfBookUpdateReadTimeComparator())
                }
            }
        }
    }

    /**
     * When the given group lacks an entry with the story feed id, this inserts that Book and its
     * ShelfItem for the current account and puts a matching ShelfBook at index 0. When books is
     * null, the ?. chain yields null, which is not false, so nothing is written. The row is stored
     * with show 1 in the default archive, so the shelf queries return it on later reads.
     */
    private fun initStoryFeedBook(books: ArchiveBooks?) {
        val containsStoryFeedBook = books?.list?.any { it.bookId == "storyFeedbook" }
        if (containsStoryFeedBook == false) {
            val storyFeedBook = Book()
            storyFeedBook.bookId = "storyFeedbook"
            storyFeedBook.title = "看一看"
            storyFeedBook.cover = "https://static.example/icon_top_stories_cover.png"
            storyFeedBook.secret = true
            storyFeedBook.author = ""
            storyFeedBook.updateTime = Date()
            storyFeedBook.updateOrReplace(writableDatabase)

            val shelfItem = ShelfItem()
            shelfItem.book = storyFeedBook
            shelfItem.vid = AccountManager.getInstance().currentLoginAccountVid
            shelfItem.type = SHELF_TYPE_BOOK
            shelfItem.show = 1
            shelfItem.archiveId = DEFAULT_SHELF_ARCHIVE_ID
            shelfItem.readUpdateTime = Date()
            shelfItem.madarinLatin = UserHelper.mandarinRomanization(storyFeedBook.title)
            shelfItem.authorLatin = ""
            shelfItem.updateOrReplace(writableDatabase)

            val shelfBook = ShelfBook()
            shelfBook.cloneFrom(storyFeedBook)
            shelfBook.archiveId = shelfItem.archiveId
            shelfBook.readUpdateTime = shelfItem.readUpdateTime
            shelfBook.titleLatin = shelfItem.madarinLatin
            shelfBook.authorLatin = shelfItem.authorLatin
            shelfBook.secret = (shelfItem.secret > 0 || shelfBook.secret)
            shelfBook.paid = shelfItem.paid
            shelfBook.isUpdate = shelfItem.update
            shelfBook.shelfType = shelfItem.type
            books?.list?.add(0, shelfBook)
        }
    }

    /**
     * Collects the default archive plus every listed archive, each read through
     * getArchiveByArchiveId with the same limit, and names archives from their Archive rows. Empty
     * groups other than the default are then dropped. Example: default with 0 books, archive 2
     * with 3 and archive 3 with 0 leave the default and archive 2.
     */
    private fun getHomeShelf(vid: String, limit: Int = Int.MAX_VALUE): HomeShelf {
        val shelf = HomeShelf()
        shelf.addArchiveBooks(getArchiveByArchiveId(vid, DEFAULT_SHELF_ARCHIVE_ID, limit))
        getArchiveList().forEach {
            val archiveBooks = getArchiveByArchiveId(vid, it.archiveId, limit)
            archiveBooks?.run {
                archiveName = it.name
            }
            shelf.addArchiveBooks(archiveBooks)
        }
        val mh = shelf.archiveLists.filter {
            !(it.isEmpty() && it.archiveId != DEFAULT_SHELF_ARCHIVE_ID)
        }
        // The filtered groups are copied into a new HomeShelf rather than kept in the working one.
        return HomeShelf(ArrayList(mh))
    }

    /**
     * Archive rows not pending deletion and not id 0, in archiveId order.
     */
    private fun getArchiveList(): List<Archive> {
        val list = LinkedList<Archive>()
        readableDatabase.rawQuery(sqlQueryArchives,
                EMPTY_STRING_ARRAY)?.use {
            if (it.moveToFirst()) {
                do {
                    val obj = Archive()
                    obj.convertFrom(it)
                    list.add(obj)
                } while (it.moveToNext())
            }
        }
        return list
    }

    /**
     * Same query, keyed by archiveId; resendOfflineShelf uses it to look up archive names when
     * replaying archive moves.
     */
    private fun getGetAllArchives(): Map<Int, Archive> {
        val map = HashMap<Int, Archive>()
        readableDatabase.rawQuery(sqlQueryArchives,
                EMPTY_STRING_ARRAY)?.use {
            if (it.moveToFirst()) {
                do {
                    val obj = Archive()
                    obj.convertFrom(it)
                    map.put(obj.archiveId, obj)
                } while (it.moveToNext())
            }
        }
        return map
    }

    /**
     * Every Archive row with a non-zero offline value, which covers both pending renames (1) and
     * pending deletions (2).
     */
    private fun getArchivesOffline(): List<Archive> {
        val list = ArrayList<Archive>()
        readableDatabase.rawQuery(sqlQueryArchiveOffline,
                EMPTY_STRING_ARRAY)?.use {
            if (it.moveToFirst()) {
                do {
                    val obj = Archive()
                    obj.convertFrom(it)
                    list.add(obj)
                } while (it.moveToNext())
            }
        }
        return list
    }

    /**
     * Replays pending archive changes one after another through concat. An offline value exactly
     * equal to ARCHIVE_OFFLINE_DELETE sends DeleteArchive, exactly ARCHIVE_OFFLINE_MODIFY sends
     * RenameArchive with the stored name, and any other value is skipped. The replay runs on the
     * background scheduler, and an error ends the remaining replays without reaching anyone.
     */
    fun resendOfflineArchive() {
        val archivesOffline = getArchivesOffline()
        if (archivesOffline.isEmpty()) {
            return
        }
        WRLog.log(Log.DEBUG, TAG, "Shelf:resendOfflineArchive")
        Observable.concat(Observable.from(archivesOffline).map { archive ->
            if (archive.offline == ARCHIVE_OFFLINE_DELETE) {
                doDeleteArchive(archive.archiveId)
            } else if (archive.offline == ARCHIVE_OFFLINE_MODIFY) {
                doRenameArchive(archive.archiveId, archive.name)
            } else {
                Observable.empty()
            }
        }).subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    /**
     * Replays the current account's pending shelf changes. A row with OFFLINE_DELETE goes only to
     * the delete group, keyed by archiveId. Otherwise, OFFLINE_ADD puts the row in the add list
     * and OFFLINE_ARCHIVED puts it in the archive group, so offline 5 lands in both while offline
     * 6 is a delete only. The three streams then run in the order add, delete, archive; each turns
     * its own error into an empty completion so the next still runs.
     */
    fun resendOfflineShelf() {
        val shelfOffline = getShelfOffline(AccountManager.getInstance().currentLoginAccountVid)
        if (shelfOffline == null || shelfOffline.isEmpty()) {
            return
        }
        WRLog.log(Log.DEBUG, TAG, "Shelf:resendOfflineShelf")
        var addItems: MutableList<ShelfItem>? = null
        var deleteItems: MutableMap<Int, MutableList<ShelfItem>>? = null
        var archiveItems: MutableMap<Int, MutableList<ShelfItem>>? = null
        for (item in shelfOffline) {
            // Rows without a joined bookId are skipped and keep their offline bits.
            if (item.book?.bookId.isNullOrEmpty()) {
                continue
            }
            val offline = item.offline
            if ((offline and OFFLINE_DELETE) > 0) {
                if (deleteItems == null) {
                    deleteItems = HashMap()
                }
                var list = deleteItems[item.archiveId]
                if (list == null) {
                    list = ArrayList()
                    deleteItems[item.archiveId] = list
                }
                list.add(item)
                continue
            }
            if ((offline and OFFLINE_ADD) > 0) {
                if (addItems == null) {
                    addItems = ArrayList()
                }
                addItems.add(item)
            }
            if ((offline and OFFLINE_ARCHIVED) > 0) {
                if (archiveItems == null) {
                    archiveItems = HashMap()
                }
                var list = archiveItems[item.archiveId]
                if (list == null) {
                    list = LinkedList()
                    archiveItems[item.archiveId] = list
                }
                list.add(item)
            }
        }
        val bookIds = ShelfHelper.getSpecTypeShelfItemBookIds(addItems, SHELF_TYPE_BOOK)
        val lectureBookIds = ShelfHelper.getSpecTypeShelfItemBookIds(addItems, SHELF_TYPE_LECTURE)
        // Re-adding goes through addBooksToShelf with no prompt id and updateSecret false. The
        // local rows are therefore saved again with a fresh read date before AddBook is resent.
        val addObservable: Observable<Boolean> = if (addItems == null) Observable.empty()
                else addBooksToShelf(bookIds, lectureBookIds, "", false).onErrorResumeNext(Observable.empty())
        val deleteObservable: Observable<Boolean> = if (deleteItems != null && deleteItems.isNotEmpty()) {
            // Each archive group sends its own DeleteBook request; the requests are concatenated
            // in map iteration order.
            Observable.concat(Observable.from(deleteItems.entries).map { entry ->
                doRemoveShelfItem(ShelfHelper.getSpecTypeShelfItemBookIds(entry.value, SHELF_TYPE_BOOK),
                        ShelfHelper.getSpecTypeShelfItemBookIds(entry.value, SHELF_TYPE_LECTURE), entry.key)
            }).onErrorResumeNext(Observable.empty())
        } else {
            Observable.empty()
        }
        val archiveObservable: Observable<Boolean> = if (archiveItems != null && archiveItems.isNotEmpty()) {
            // Archive names come from the current Archive rows. An archive that is not listed,
            // whether missing or pending deletion, is sent with an empty name.
            val archiveDirs = getGetAllArchives()
            Observable.concat(Observable.from(archiveItems.entries).map { entry ->
                val archiveId = entry.key
                val archive = archiveDirs[archiveId]
                doArchiveShelf(ShelfHelper.getSpecTypeShelfItemBookIds(entry.value, SHELF_TYPE_BOOK),
                        ShelfHelper.getSpecTypeShelfItemBookIds(entry.value, SHELF_TYPE_LECTURE), archiveId,
                        if (archive == null) "" else archive.name)
            }).onErrorResumeNext(Observable.empty())
        } else {
            Observable.empty()
        }
        // No scheduler is set here, so the chain is subscribed on the calling thread.
        Observable.concat(addObservable, deleteObservable, archiveObservable).subscribe()
    }

    /**
     * An empty id returns false without a query; any other id is checked against the current
     * account's book shelf.
     */
    fun isBookInMyShelf(bookId: String): Boolean {
        return if (bookId.isEmpty()) {
            false
        } else isBookInShelf(AccountManager.getInstance().currentLoginAccountVid, bookId, SHELF_TYPE_BOOK)
    }

    /**
     * Defers the database check to subscription time; no scheduler is applied.
     */
    fun isBookInMyShelfAsync(bookId: String): Observable<Boolean> {
        return Observable.fromCallable { isBookInMyShelf(bookId) }
    }

    fun isLectureBookInMyShelf(bookId: String): Boolean {
        return if (bookId.isEmpty()) {
            false
        } else isBookInShelf(AccountManager.getInstance().currentLoginAccountVid, bookId, SHELF_TYPE_LECTURE)
    }

    /**
     * True when a row for vid, bookId and type exists without the OFFLINE_DELETE bit; a row whose
     * offline value is NULL counts as present. EXISTS yields 0 or 1 in the isexist column.
     */
    fun isBookInShelf(vid: String, bookId: String, type: Int): Boolean {
        readableDatabase.rawQuery(sqlIsBookInShelf,
                arrayOf(vid, bookId, type.toString()))?.use {
            if (it.moveToFirst()) {
                val isexist = it.getInt(it.getColumnIndex("isexist"))
                return isexist >= 1
            }
        }
        return false
    }

    /**
     * Accepts a book when isSupportOfflineBook holds, or when the book is one of the article,
     * read-record, story feed or subscribed kinds that the extension properties test. fillArchive
     * drops every other book from shelf reads.
     */
    private fun isSupportBook(book: Book): Boolean {
        return isSupportOfflineBook(book) || book.isMPArticle || book.isMpReadRecord || book.isStoryFeedBook || book.isSubscribedMPBook
    }

    /**
     * Requires isNormalBook, and rejects story feed, subscribed, EPUB comic, isTrailPaperBook and
     * read-record books.
     */
    fun isSupportOfflineBook(book: Book): Boolean {
        return (book.isNormalBook
                && !book.isStoryFeedBook
                && !book.isSubscribedMPBook
                && !BookHelper.isEPubComic(book)
                && !book.isTrailPaperBook
                && !book.isMpReadRecord)
    }

    /**
     * Counts every ShelfItem row of the current account with no type, archive, show or offline
     * filter; a cursor without a row gives 0.
     */
    fun getMyShelfBookCount(): Int {
        readableDatabase.rawQuery(sqlGetShelfCountByUserVid,
                arrayOf(AccountManager.getInstance().currentLoginAccountVid))?.use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
        }
        return 0
    }

    fun getMyComicShelfBooksForPreload(limit: Int): Observable<List<Book>> {
        return Observable.fromCallable {
            getMyComicBookForPreload(AccountManager.getInstance().currentLoginAccountVid, limit)
        }
    }

    /**
     * Reads up to limit shown, not-deleted book-type rows with Book.type 5 from every archive,
     * newest read first. The LEFT JOIN leaves the BookChapterInfo columns empty for books without
     * chapter info, so chapterInfo is attached only when a bookId came back.
     */
    private fun getMyComicBookForPreload(vid: String, limit: Int): List<Book> {
        val list = ArrayList<Book>()
        readableDatabase.rawQuery(sqlGetShelfComicBookListWithChapterInfoWithArchive,
                arrayOf(vid, limit.toString()))?.use {
            if (it.moveToFirst()) {
                do {
                    val shelfBook = ShelfBook()
                    shelfBook.convertFrom(it)
                    val chapterInfo = BookChapterInfo()
                    chapterInfo.convertFrom(it)
                    if (!chapterInfo.bookId.isNullOrEmpty()) {
                        shelfBook.chapterInfo = chapterInfo
                    }
                    list.add(shelfBook)
                } while (it.moveToNext())
            }
        }
        return list
    }

    /**
     * Same row handling as getMyComicBookForPreload, but for Book.type 6, and the read runs at
     * subscription inside fromCallable.
     */
    fun getMyFictionBookForPreload(limit: Int): Observable<List<Book>> {
        return Observable.fromCallable {
            val list = ArrayList<Book>()
            readableDatabase.rawQuery(sqlGetShelfFictionBookListWithChapterInfo,
                    arrayOf(AccountManager.getInstance().currentLoginAccountVid, limit.toString()))?.use {
                if (it.moveToFirst()) {
                    do {
                        val shelfBook = ShelfBook()
                        shelfBook.convertFrom(it)
                        val chapterInfo = BookChapterInfo()
                        chapterInfo.convertFrom(it)
                        if (!chapterInfo.bookId.isNullOrEmpty()) {
                            shelfBook.chapterInfo = chapterInfo
                        }
                        list.add(shelfBook)
                    } while (it.moveToNext())
                }
            }
            list
        }
    }

    fun getMyTTSShelfBooksForPreload(limit: Int): Observable<List<Book>> {
        return Observable.fromCallable {
            getMyTTSForPreload(AccountManager.getInstance().currentLoginAccountVid, limit)
        }
    }

    /**
     * Same row handling for lecture rows (ShelfItem.type 1) of any book type, shown and not
     * pending deletion, newest read first.
     */
    private fun getMyTTSForPreload(vid: String, limit: Int): List<Book> {
        val list = ArrayList<Book>()
        readableDatabase.rawQuery(sqlGetShelfTTSListWithChapterInfoWithArchive,
                arrayOf(vid, limit.toString()))?.use {
            if (it.moveToFirst()) {
                do {
                    val shelfBook = ShelfBook()
                    shelfBook.convertFrom(it)
                    val chapterInfo = BookChapterInfo()
                    chapterInfo.convertFrom(it)
                    if (!chapterInfo.bookId.isNullOrEmpty()) {
                        shelfBook.chapterInfo = chapterInfo
                    }
                    list.add(shelfBook)
                } while (it.moveToNext())
            }
        }
        return list
    }

    /**
     * Returns the home shelf grouped by archive, synchronously and without the folding of archives
     * into the default list that getLocalMyShelf applies.
     */
    fun getMyHomeShelfForSelect(): HomeShelf {
        return getHomeShelf(AccountManager.getInstance().currentLoginAccountVid, Int.MAX_VALUE)
    }

    /**
     * Deletes every Archive row, with no vid or offline filter.
     */
    fun removeArchives() {
        writableDatabase.delete("Archive", null, null)
    }

    fun saveShelfItem(shelfItem: ShelfItem) {
        shelfItem.updateOrReplaceAll(writableDatabase)
    }

    /**
     * Deletes the vid's rows of one type whose Book.bookId is in the list. Ids are written into
     * the SQL as double-quoted text with embedded quotes doubled, so a"b becomes "a""b". Empty ids
     * are skipped, and a list of only empty ids returns before any SQL. After the delete,
     * FriendShelfService.deleteFriendShelfItems is called with the same vid.
     */
    fun removeShelfItems(bookIds: Iterable<String>?, vid: String?, type: Int) {
        if (bookIds != null && vid != null && bookIds.iterator().hasNext()) {
            val bookIdList = java.lang.StringBuilder()
            bookIds.forEach {
                if (it.isEmpty()) {
                    return@forEach
                }
                if (bookIdList.isNotEmpty()) {
                    bookIdList.append(",")
                }
                bookIdList.append('"').append(it.replace("\"", "\"\"")).append('"')
            }
            if (bookIdList.isEmpty()) {
                return
            }
            val sql = sqlRemoveShelfItems.replace("#bookIdList", bookIdList.toString())
            writableDatabase.execSQL(sql, arrayOf(vid, type.toString()))
            WRKotlinService.of(FriendShelfService::class.java)
                    .deleteFriendShelfItems(vid)
            WRLog.log(Log.DEBUG, TAG, "removeShelfItems[$bookIdList]")
        }
    }

    /**
     * At subscription, stores the new name and ARCHIVE_OFFLINE_MODIFY, then sends RenameArchive.
     * Success resets offline to 0 in doRenameArchive; failure leaves the mark for
     * resendOfflineArchive.
     */
    fun renameArchive(archiveId: Int, archiveName: String): Observable<Boolean> {
        WRLog.log(Log.DEBUG, TAG, "rename archive[$archiveId]:$archiveName")
        return doRenameArchive(archiveId, archiveName).doOnSubscribe {
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            val archive = Archive()
            archive.archiveId = archiveId
            archive.name = archiveName
            archive.offline = ARCHIVE_OFFLINE_MODIFY
            archive.update(writableDatabase)
        }
    }

    /**
     * Overwrites offline with the given value instead of merging bits, matching rows by vid, type
     * and the numeric Book ids from Book.generateId. A blank vid, a null or empty list, or a list
     * of blank ids does nothing.
     */
    fun replaceShelfItemOfflineAttr(bookIds: Iterable<String>?, vid: String, offline: Int, type: Int) {
        if (!vid.isBlank() && bookIds != null && bookIds.iterator().hasNext()) {
            val bookIdList = StringBuilder()
            for (bookId in bookIds) {
                if (bookId.isBlank()) {
                    continue
                }
                if (bookIdList.isNotEmpty()) {
                    bookIdList.append(",")
                }
                bookIdList.append(Book.generateId(bookId))
            }
            if (bookIdList.isEmpty()) {
                return
            }
            val sql = sqlReplaceShelfItemOfflineAttr.replace("#bookIdList", bookIdList.toString())
            writableDatabase.execSQL(sql, arrayOf(offline.toString(), vid, type.toString()))
        }
    }

    /**
     * Merges bits per type list as (offline | addAttr) & ~eraseAttr. Example: offline 5 with
     * addAttr 0 and eraseAttr 4 becomes 1, and offline 1 with addAttr 4 and eraseAttr 0 becomes 5.
     * A null or empty vid does nothing.
     */
    internal fun modifyShelfItemOfflineAttr(vid: String?, bookIds: Iterable<String>?, lectureBookIds: Iterable<String>?,
                                            addAttr: Int, eraseAttr: Int) {
        if (vid.isNullOrEmpty()) {
            return
        }
        if (bookIds != null && bookIds.iterator().hasNext()) {
            modifyDBShelfItemOfflineAttr(vid, bookIds, addAttr, eraseAttr, SHELF_TYPE_BOOK)
        }
        if (lectureBookIds != null && lectureBookIds.iterator().hasNext()) {
            modifyDBShelfItemOfflineAttr(vid, lectureBookIds, addAttr, eraseAttr, SHELF_TYPE_LECTURE)
        }
    }

    /**
     * Builds the SQL id list and a log of the original ids side by side; empty ids are skipped in
     * both, and a list of only empty ids returns before any SQL.
     */
    private fun modifyDBShelfItemOfflineAttr(vid: String, bookIds: Iterable<String>, addAttr: Int,
                                             eraseAttr: Int, type: Int) {
        val bookIdList: StringBuilder = StringBuilder()
        val sbLog: StringBuilder = StringBuilder("Modify shelf attr, bookIds:[")
        bookIds.forEach {
            if (it.isEmpty()) {
                return@forEach
            }
            if (bookIdList.isNotEmpty()) {
                bookIdList.append(",")
                sbLog.append(",")
            }
            bookIdList.append(Book.generateId(it))
            sbLog.append(it)
        }
        if (bookIdList.isEmpty()) {
            return
        }
        val sql: String = sqlModifyShelfOfflineAttr.replace("#bookIdList", bookIdList.toString())
        writableDatabase.execSQL(
                sql, arrayOf(addAttr.toString(), eraseAttr.toString(), vid, type.toString())
        )
        sbLog.append(",addAttr:").append(addAttr).append(",eraseAttr:").append(eraseAttr)
                .append(",type:").append(type)
        WRLog.log(Log.DEBUG, TAG, sbLog.toString())
    }

    /**
     * Sets isInShelf on each book for the current account's book shelf by comparing ShelfItem ids
     * from ShelfItem.generateId with the stored ones. Every id starts false in a map keyed by its
     * string form, and ids returned by the query flip to true. The query filters only by id and
     * type, so hidden rows and rows pending deletion still count as in the shelf.
     */
    fun fillBooksInShelf(books: List<BookIntegration>) {
        // 先都设置为false
        val bookIdMap = LinkedHashMap<String, Boolean>()
        for (book: BookIntegration in books) {
            val shelfItemId = ShelfItem.generateId(book, AccountManager.getInstance().currentLoginAccountVid, SHELF_TYPE_BOOK)
            bookIdMap.put(shelfItemId.toString(), false)
        }

        // 再设置为true
        readableDatabase.rawQuery(sqlIsBooksInShelf.replace("#bookIdList",
                SqliteUtil.getInClause(books.map { ShelfItem.generateId(it, AccountManager.getInstance().currentLoginAccountVid, SHELF_TYPE_BOOK) })),
                arrayOf<String>())?.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex("ShelfItem.id".replace(".", "_"))
                do {
                    val shelfItemId = it.getString(index)
                    // Only ids already in the map are set, so a returned id outside the request is
                    // ignored.
                    if (bookIdMap.containsKey(shelfItemId)) bookIdMap.put(shelfItemId, true)
                } while (it.moveToNext())
            }
        }
        for (book in books) {
            val isInShelf: Boolean? = bookIdMap.get(ShelfItem.generateId(book, AccountManager.getInstance().currentLoginAccountVid, SHELF_TYPE_BOOK).toString())
            book.isInShelf = isInShelf != null && isInShelf
        }
    }

    /**
     * Collects the current account's lecture rows for the book and for each of its relatedBookIds,
     * each joined to its Book, using numeric Book.generateId values in the id list. Returns null
     * when nothing matches.
     */
    private fun getRelatedBookLectureShelfItem(book: Book): List<ShelfItem>? {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        val bids = StringBuffer().apply {
            append(Book.generateId(book.bookId))
            book.relatedBookIds?.forEach {
                append(",")
                append(Book.generateId(it))
            }
        }
        readableDatabase.rawQuery(sqlQueryGetRelatedLectureShelfByBookId.replace("#bookIdList", bids.toString()),
                arrayOf(vid))?.use {
            var result: MutableList<ShelfItem>? = null
            if (it.moveToFirst()) {
                result = ArrayList<ShelfItem>()
                do {
                    val item = ShelfItem()
                    item.convertFrom(it)
                    val relatedBook = Book()
                    relatedBook.convertFrom(it)
                    item.book = relatedBook
                    result.add(item)
                } while (it.moveToNext())
            }
            return result
        }
        return null
    }

    /**
     * When PayService reports the book's lecture as paid, marks each related lecture row paid and
     * writes it back, emitting true once per row. When it is not paid, the filter ends the stream
     * with no item. The paid check runs when this method is called, because Observable.just
     * evaluates its argument immediately.
     */
    fun updateLectureShelfPaid(book: Book): Observable<Boolean> {
        val payService = WRKotlinService.of(PayService::class.java)
        return Observable.just(payService.isLectureBookPaid(book.bookId))
                .filter {
                    it
                }.flatMap {
                    val shelfItemList = getRelatedBookLectureShelfItem(book)
                    if (shelfItemList != null) {
                        Observable.from(shelfItemList)
                    } else {
                        Observable.just(null)
                    }
                }.map {
                    it!!.paid = true
                    it.updateOrReplaceAll(writableDatabase)
                    true
                }
    }

    companion object {
        /**
         * Archive.offline values: 1 marks a pending rename and 2 a pending deletion.
         * resendOfflineArchive compares them for equality, while sqlQueryArchives tests bit 2.
         */
        const val ARCHIVE_OFFLINE_DELETE = 2
        const val ARCHIVE_OFFLINE_MODIFY = 1
        /**
         * The archive id that getArchiveByArchiveId gives the fixed archive name.
         */
        const val DEFAULT_ARCHIVE_ID = 1
        /**
         * Id of the default shelf group. It equals UNARCHIVE_ID, so unarchived rows belong to this
         * group.
         */
        const val DEFAULT_SHELF_ARCHIVE_ID = 0
        /**
         * ShelfItem.offline bits, which can be combined: 1 marks a pending add, 2 a pending delete
         * and 4 a pending archive move. resendOfflineShelf tests each with a bitwise and.
         */
        const val OFFLINE_ADD = 1
        const val OFFLINE_ARCHIVED = 4
        const val OFFLINE_DELETE = 2
        const val REMOVE_ARCHIVE_WITH_SHELF_DELETE = 2
        const val SHELF_ALL_PRELOAD_PER_COUNT = 100
        const val SHELF_ALL_PRELOAD_PER_TIME = 30 * 60 * 1000
        /**
         * Values stored in ShelfItem.type and FriendShelfItem.type.
         */
        const val SHELF_TYPE_BOOK = 0
        const val SHELF_TYPE_LECTURE = 1
        const val UNARCHIVE_ID = 0

        private const val sqlDeleteArchives = "DELETE FROM Archive WHERE archiveId IN "

        private const val sqlGetShelfCountByUserVid = "SELECT COUNT(*)  FROM ShelfItem WHERE ShelfItem.vid = ? "

        /**
         * Rows whose offline value has bit 2 set are treated as absent, and the EXISTS result
         * comes back in the isexist column.
         */
        private const val sqlIsBookInShelf = ("SELECT EXISTS ( SELECT 1 FROM ShelfItem JOIN Book "
                + "ON ShelfItem.vid = ? "
                + " AND (ShelfItem.offline IS NULL OR (ShelfItem.offline & 2) <= 0) "
                + "AND ShelfItem.book = Book.id "
                + "AND Book.bookId = ?  AND ShelfItem.type = ? "
                + ") AS isexist")

        /**
         * Bound arguments in order: addAttr, eraseAttr, vid, type. #bookIdList is replaced with
         * comma-separated numeric Book ids before execution.
         */
        private const val sqlModifyShelfOfflineAttr = ("UPDATE ShelfItem SET offline = ((ShelfItem.offline"
                + "|(?))&~(?)) WHERE ShelfItem.vid = ?"
                + " AND ShelfItem.book IN (#bookIdList)"
                + " AND ShelfItem.type = ? ")

        private const val sqlRemoveShelfByVid = "DELETE FROM ShelfItem WHERE ShelfItem.vid = ?"

        /**
         * Unlike the update statements, this matches books by their string bookId through a
         * subquery on Book.
         */
        private const val sqlRemoveShelfItems = ("DELETE FROM ShelfItem WHERE "
                + "ShelfItem.vid = ? "
                + " AND ShelfItem.type = ? "
                + " AND ShelfItem.book IN (SELECT Book.id FROM Book WHERE Book.bookId IN (#bookIdList))")

        /**
         * Sets offline outright; the bound arguments are the value, vid and type, and #bookIdList
         * takes numeric Book ids.
         */
        private const val sqlReplaceShelfItemOfflineAttr = ("UPDATE ShelfItem SET offline = ? "
                + " WHERE ShelfItem.vid = ? "
                + " AND ShelfItem.type = ? "
                + " AND ShelfItem.book IN (#bookIdList)")

        /**
         * The shelf_max_count feature; its default, 500, when the feature carries no value.
         */
        val SHELF_MAX_BOOK_COUNT: Int = Features.get<Int?>(FeatureShelfMaxCount::class.java) ?: 500

        /**
         * The SQL has no parentheses after IN, so the text replacing #bookIdList must supply them.
         */
        private val sqlIsBooksInShelf: String = ("SELECT " + ShelfItem.getQueryFields("id")
                + " FROM ShelfItem"
                + " WHERE ShelfItem.type = " + SHELF_TYPE_BOOK
                + " AND ShelfItem.id IN #bookIdList")

        /**
         * Base query for selection lists with no offline or show filter.
         */
        private val sqlGetShelfBookList: String = ("SELECT " + BookService.sqlBookBriefItems
                + ","
                + ShelfItem.getQueryFields("finishReading", "type")
                + " FROM Book"
                + " JOIN ShelfItem"
                + " ON Book.id = ShelfItem.book"
                + " AND ShelfItem.vid = ?")

        private val sqlGetShelfBookForSelect: String = (sqlGetShelfBookList
                + " AND ShelfItem.type = " + SHELF_TYPE_BOOK
                + " ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")

        /**
         * Selects every row with a non-zero offline value plus the Book id and bookId that
         * resendOfflineShelf groups by.
         */
        private val sqlQueryShelfOffline: String = ("SELECT "
                + ShelfItem.getAllQueryFields() + "," + Book.getQueryFields("id", "bookId")
                + " FROM ShelfItem JOIN Book"
                + " ON ShelfItem.book = Book.id"
                + " WHERE ShelfItem.vid = ? AND "
                + "ShelfItem.offline != 0 "
                + " ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")

        /**
         * Selects brief book fields plus every ShelfItem field for one vid, bookId and type.
         */
        private val sqlGetShelfItem = ("SELECT "
                + BookService.sqlBookBriefItems
                + ","
                + ShelfItem.getAllQueryFields()
                + " FROM "
                + "Book"
                + " JOIN "
                + "ShelfItem"
                + " ON "
                + "Book.id"
                + " = "
                + "ShelfItem.book"
                + " WHERE "
                + "ShelfItem.vid"
                + " = ? "
                + " AND "
                + "Book.bookId"
                + " = ?"
                + " AND "
                + "ShelfItem.type"
                + " = ?")

        private val sqlGetFriendShelfItem = ("SELECT "
                + FriendShelfItem.getAllQueryFields()
                + ","
                + BookService.sqlBookBriefItems
                + " FROM "
                + "FriendShelfItem"
                + " JOIN "
                + "Book"
                + " ON "
                + "FriendShelfItem.book"
                + " = "
                + "Book.id"
                + " WHERE "
                + "FriendShelfItem.vid"
                + " = ? "
                + " AND "
                + "Book.bookId"
                + " = ? "
                + " AND "
                + "FriendShelfItem.type"
                + " = ? LIMIT 1")

        private val sqlQueryArchiveOffline: String = "SELECT ${Archive.getAllQueryFields()} FROM Archive" +
                " WHERE Archive.offline != 0 "

        /**
         * Base for the shelf reads: the LEFT JOIN keeps books without chapter info, and the WHERE
         * clause drops hidden rows and rows pending deletion. The derived queries append further
         * AND conditions and an ORDER BY.
         */
        private val sqlGetShelfListWithChapterInfo: String = ("SELECT "
                + BookService.sqlBookBriefItems + "," + ShelfItem.getQueryFields("archiveId", "readUpdateTime",
                "finishReading", "readProgress", "madarinLatin", "authorLatin", "type", "intergrateAttr")
                + "," + BookChapterInfo.allQueryFields + " FROM Book"
                + " JOIN ShelfItem"
                + " ON Book.id = ShelfItem.book"
                + " AND ShelfItem.vid = ?"
                //the Item in shelf, but the Book deleted.
                + " AND Book.id != 0 "
                + " LEFT JOIN BookChapterInfo"
                + " ON Book.bookId = BookChapterInfo.bookId"
                + " WHERE (ShelfItem.offline IS NULL OR (ShelfItem.offline"
                + " & " + OFFLINE_DELETE + ") <= 0) "
                + " AND ShelfItem.show=1 ")

        /**
         * Narrower field list without chapter info; the same show and delete filters sit in the ON
         * clause, so derived queries append AND conditions directly.
         */
        private val sqlGetShelfList: String = ("SELECT "
                + ShelfItem.getQueryFields("archiveId", "readUpdateTime", "finishReading", "readProgress",
                "madarinLatin", "authorLatin", "type", "secret", "intergrateAttr")
                + ","
                + Book.getQueryFields("id", "cover", "bookId", "title", "type", "bookStatus", "updateTime", "payType",
                "category", "soldout", "author", "ispub", "offlineStatus", "ttsOfflineStatus", "intergrateAttr")
                + " FROM ShelfItem JOIN Book"
                + " ON ShelfItem.book = Book.id"
                + " AND ShelfItem.vid = ? "
                + " AND ShelfItem.show = 1 "
                + " AND (ShelfItem.offline IS NULL OR (ShelfItem.offline & " + OFFLINE_DELETE + ") <= 0)")

        /**
         * The archive id is the second bound argument after vid.
         */
        private val sqlGetShelfListWithChapterInfoOrderedByArchiveId: String = (sqlGetShelfListWithChapterInfo
                + " AND ShelfItem.archiveId = ? " + " ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")

        private val sqlGetShelfListWithChapterInfoOrdered: String = (sqlGetShelfListWithChapterInfo
                + " ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC")

        /**
         * Unarchived book rows only; LIMIT is the second bound argument.
         */
        private val sqlGetShelfBookListOrderedForPreload: String = (sqlGetShelfList
                + " AND ShelfItem.type = " + SHELF_TYPE_BOOK
                + " AND ShelfItem.archiveId = " + UNARCHIVE_ID
                + " ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC"
                + " LIMIT ? ")

        /**
         * Book rows from every archive; LIMIT is the second bound argument.
         */
        private val sqlGetShelfBookListWithArchive: String = (sqlGetShelfList
                + " AND ShelfItem.type = " + SHELF_TYPE_BOOK
                + " ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC"
                + " LIMIT ? ")

        /**
         * Book rows with Book.type 5, ordered by readUpdateTime only, with no idx tie-break.
         */
        private val sqlGetShelfComicBookListWithChapterInfoWithArchive: String = (sqlGetShelfListWithChapterInfo
                + " AND ShelfItem.type = " + SHELF_TYPE_BOOK
                + " AND Book.type = 5"
                + " ORDER BY ShelfItem.readUpdateTime"
                + " DESC LIMIT ?")

        private val sqlGetShelfTTSListWithChapterInfoWithArchive: String = (sqlGetShelfListWithChapterInfo
                + " AND ShelfItem.type = 1"
                + " ORDER BY ShelfItem.readUpdateTime DESC LIMIT ?")

        private val sqlGetShelfFictionBookListWithChapterInfo: String = (sqlGetShelfListWithChapterInfo
                + " AND ShelfItem.type = " + SHELF_TYPE_BOOK
                + " AND Book.type = 6"
                + " ORDER BY ShelfItem.readUpdateTime" + " DESC LIMIT ?")

        /**
         * Drops archives with bit 2 set in offline and the id 0 group, ordered by archiveId.
         */
        private val sqlQueryArchives: String = ("SELECT " + Archive.getAllQueryFields()
                + " FROM Archive"
                + " WHERE ((Archive.offline&" + ARCHIVE_OFFLINE_DELETE + ") <= 0 "
                + " OR Archive.offline IS NULL) "
                + " AND Archive.archiveId != " + UNARCHIVE_ID
                + " ORDER BY Archive.archiveId")

        /**
         * Resets to 0, the same value as UNARCHIVE_ID; deleteArchives appends the id list to it.
         */
        private var sqlUnArchiveShelf = "UPDATE ShelfItem SET archiveId =  0 WHERE archiveId IN "

        /**
         * #bookIdList takes numeric Book ids; the only bound argument is vid.
         */
        private val sqlQueryGetRelatedLectureShelfByBookId: String = ("SELECT "
                + ShelfItem.getAllQueryFields()
                + ","
                + BookService.sqlBookBriefItems
                + " FROM "
                + "ShelfItem"
                + " JOIN "
                + "Book"
                + " ON "
                + "ShelfItem.book"
                + " = "
                + "Book.id"
                + " WHERE "
                + "Book.id"
                + " IN (#bookIdList) "
                + " AND "
                + "ShelfItem.type"
                + " = "
                + SHELF_TYPE_LECTURE
                + " AND "
                + "ShelfItem.vid"
                + " = ? ")

        /**
         * Lecture rows that are shown, not pending deletion and have the 256 bit of
         * Book.intergrateAttr set, newest read first.
         */
        private val getSqlGetLectureShelfForPreload = ("SELECT "
                + BookService.sqlBookBriefItems
                + ","
                + ShelfItem.getAllQueryFields()
                + " FROM ShelfItem"
                + " JOIN Book ON Book.id = ShelfItem.book"
                + " WHERE (ShelfItem.offline IS NULL OR (ShelfItem.offline & " + OFFLINE_DELETE + ") <= 0) "
                + " AND Book.intergrateAttr&256 AND ShelfItem.show =1 "
                + " AND ShelfItem.vid = ? "
                + " AND ShelfItem.type = " + SHELF_TYPE_LECTURE
                + " ORDER BY ShelfItem.readUpdateTime DESC ")
    }

}
