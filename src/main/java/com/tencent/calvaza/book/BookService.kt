/*
 * BookService forwards every BaseBookService member it does not define to the delegate passed in.
 * Around those delegated network calls it stores results in the Book, BookExtra and ReadRecord
 * tables of its own writable database, and reads books through Cache. A typical path starts with
 * GetBookInfo or GetBookInfos, passes through handleBookPromote, which saves the Book row and a
 * BookExtra built from the response, and ends by emitting the Book. Two bits of
 * Book.intergrateAttr act as flags: 32 means finished reading and 16 means the book has new
 * reviews. Version checks read the ReaderSQLiteStorage shared instance. Clearing a book deletes
 * chapters, content, bookmarks and offline entries inside one transaction.
 */
package com.tencent.calvaza.book

import android.database.Cursor
import android.util.Log

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.app.ViewBookDetailsItem
import com.tencent.calvaza.book.domain.BookPromote
import com.tencent.calvaza.book.domain.ContentSearchResult
import com.tencent.calvaza.book.domain.PromoteInterestData
import com.tencent.calvaza.book.model.BookInfoList
import com.tencent.calvaza.book.model.ContentSearchResultList
import com.tencent.calvaza.book.model.InterestBookList
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher
import com.tencent.calvaza.book.watcher.BookVersionUpdateWatcher
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.downloader.DownloadListener
import com.tencent.calvaza.downloader.DownloadTaskManager
import com.tencent.calvaza.home.LightReadFeed.model.LightTimeLineService
import com.tencent.calvaza.kvDomain.generate.KVComic
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.PayLecture
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.note.model.BookmarkList
import com.tencent.calvaza.note.model.NoteService
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.profile.model.UserReviewListService
import com.tencent.calvaza.bookdownloadservice.domain.ConvertConfig
import com.tencent.calvaza.bookservice.domain.ReadConfig
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.reader.domain.ReaderTips
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.reader.storage.PathStorage
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.storage.ReaderStorageInterface
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storeSearch.domain.SearchBookInfo
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.log.osslog.TransformerKeyFunc
import com.tencent.calvaza.util.log.osslog.TransformerPerf
import com.tencent.calvaza.util.rdm.WRCrashReport
import com.tencent.calvaza.util.rxutilies.ObservableWrapper

import d.c.b.a.w
import d.c.b.d.m

import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList

import moai.core.watcher.Watchers
import moai.io.Files
import moai.rx.ObservableResult
import moai.rx.TransformerShareTo
import moai.storage.Cache

import rx.Observable

/**
 * Calls such as AddSecretBook, RecommendBookToDiscover, interest, GetBookInfo, getReaderTips and
 * subscribeBook are not defined here, so they resolve to impl.
 */
class BookService(impl: BaseBookService) : CalvaZaKotlinService(), BaseBookService by impl {
    /**
     * clearBookData stores the version a book had just before its content was removed, keyed by
     * bookId. A later clear of the same book overwrites the entry.
     */
    val bookOldVersionMap: HashMap<String, Int> = HashMap<String, Int>()

    companion object {
        // Of these record types, only READ_RECORD_BOOK is written by this class, by both
        // read-record savers.
        const val READ_RECORD_BOOK: Int = 0 // 普通书籍
        const val READ_RECORD_LECTURE: Int = 1 // 微课
        const val READ_RECORD_CHAT_STORY: Int = 2
        const val READ_RECORD_FICTION: Int = 3 // 小说
        // OR-ing sets bit 32 and leaves the other bits as they are. For example, intergrateAttr 5
        // becomes 37, and the clear statement below turns 37 back into 5.
        private val sqlSetBookFinishReading = "UPDATE Book SET intergrateAttr = intergrateAttr | 32 WHERE bookId=?"
        private val sqlClearBookFinishReading = "UPDATE Book SET intergrateAttr = intergrateAttr &~ 32 WHERE bookId=?"
        private val sqlSelectIntergrateAttr = "SELECT intergrateAttr FROM Book WHERE bookId=?"
        // LIMIT 1 keeps the cursor count at 0 or 1, which is all getExistOldReadRecord needs.
        private val sqlReadRecordExistOne = "SELECT id FROM ReadRecord LIMIT 1"
        private val sqlSetBookSoldOut = "UPDATE Book SET soldout = ?  WHERE bookId = ?"
        // Unlike the finish-reading statements, these match the integer row id rather than bookId,
        // so callers must pass that id.
        const val sqlSetBookHasNewReviews = "UPDATE Book SET intergrateAttr = intergrateAttr | 16 WHERE id=?"
        const val sqlClearBookHasNewReviews = "UPDATE Book SET intergrateAttr = intergrateAttr &~ 16 WHERE id=?"

        private val sqlQueryBookExtraWithKolAuthor = " SELECT ${BookExtra.getAllQueryFields()} FROM BookExtra WHERE BookExtra.bookId = ? "

        // Lectures are scoped to both the book and the user, and are returned in idx order.
        private val sqlGetLectureList =
                "SELECT ${PayLecture.getAllQueryFields()} FROM PayLecture " +
                        "WHERE PayLecture.bookId = ? " +
                        " AND PayLecture.userVid = ? " +
                        " ORDER BY PayLecture.idx"
        // This is assigned in the companion init block because its value comes from a
        // Book.getQueryFields call rather than a constant expression.
        val sqlBookBriefItems: String
        // This counts only chapters whose title is non-empty, so a book with untitled chapters
        // yields 0.
        const val sqlQueryBookChapterHasTitle: String = "SELECT COUNT(*) FROM Chapter WHERE bookId = ? AND length(title) > 0"

        init {
            sqlBookBriefItems = Book.getQueryFields("id",
                    "cover",
                    "bookId",
                    "author",
                    "title",
                    "ispub",
                    "updateTime",
                    "bookStatus",
                    "format",
                    "soldout",
                    "payType",
                    "maxFreeChapter",
                    "fromGiftId",
                    "intergrateAttr",
                    "version",
                    "offlineStatus",
                    "ttsOfflineStatus",
                    "type",
                    "star",
                    "price",
                    "lastChapterIdx",
                    "category")
        }
    }

    /**
     * Runs at most one download per URL. It starts nothing if the URL is already downloading or
     * the target flyleaf file already exists.
     */
    private fun downloadAuthorFlyleaf(bookId: String, authorFlyleafUrl: String) {
        val isExist = File(PathStorage.getAuthorFlyleafPath(authorFlyleafUrl)).exists()
        WRLog.longlog(TAG, "donwload Author Flyleaf bookId:$bookId authorFlyleafUrl:$authorFlyleafUrl isDonwloading:${DownloadTaskManager.instance.isDownLoading(authorFlyleafUrl)} isExist:$isExist")
        // Both checks happen before the task is built. A second call made while the first download
        // is still running therefore returns without queuing another task.
        if (!DownloadTaskManager.instance.isDownLoading(authorFlyleafUrl) && !isExist) {
            DownloadTaskManager.Builder()
                    .setUrl(authorFlyleafUrl)
                    .setDownloadFileName(DownloadTaskManager.instance.getImgDownloadFileName(authorFlyleafUrl))
                    .setDownloadListener(object : DownloadListener {
                        override fun onStart(taskId: Long, url: String?) {
                            WRLog.log(Log.INFO, TAG, "download author start url:$url bookId:$bookId")
                        }

                        override fun onSuccess(taskId: Long, url: String?, path: String?) {
                            WRLog.log(Log.INFO, TAG, "download author finish url:$url path:$path")
                            try {
                                // If this step throws, the catch below only logs the error and the
                                // watcher refresh on the next line is skipped.
                                m.b(File(path), File(PathStorage.getAuthorFlyleafPath(authorFlyleafUrl)))
                                // Observers are told which bookId now has a flyleaf file so they
                                // can reload it. This happens only after the step above succeeds.
                                Watchers.of(BookAuthorFlyleafWatcher::class.java).refreshBookAuthorFlyleaf(bookId)
                            } catch (e: Exception) {
                                WRLog.log(Log.ERROR, TAG, "copy author flyleaf failed", e)
                            }
                        }

                        override fun onFail(taskId: Long, url: String?, errmsg: String?) {
                            WRLog.log(Log.INFO, TAG, "download author failed,${errmsg}")
                        }

                        override fun onAbort(taskId: Long, url: String?) {
                        }

                        override fun onProgress(taskId: Long, url: String?, progress: Int, size: Long) {
                        }
                    }).setPriority(10).build()?.start()
        }
    }

    // Takes one book from each group per round until enough are collected or the groups run dry
    private fun filterInterestBook(interestBooks: List<InterestBookList.InterestBook>?, useReasons: Boolean, maxCount: Int): List<SearchBookInfo> {
        // Each round removes the head of every group's books list, so the caller's lists are
        // consumed in place.
        val ret: MutableList<SearchBookInfo> = ArrayList<SearchBookInfo>()
        val keySet: MutableSet<String> = HashSet<String>()
        // A null input yields an empty list.
        interestBooks ?: return ret

        var remainCount: Int
        var remainCountAll: Int
        // Worked example: groups A=[a1,a2] and B=[b1] with maxCount 3. Round one takes a1 and b1
        // with 1 book remaining, round two takes a2 with 0 remaining, and the result is
        // [a1,b1,a2]. The size test runs only after a full round, so the result can pass maxCount
        // by up to the group count minus one.
        do {
            remainCount = 0
            remainCountAll = 0
            for (interestBook in interestBooks) {
                if (interestBook.books.size > 0) {
                    val searchBookInfo: SearchBookInfo = interestBook.books.removeAt(0)
                    val bookKey = searchBookInfo.bookInfo.bookId + "_" + searchBookInfo.type
                    // With useReasons, reasons are popped in step with the books so each book gets
                    // its own reason. Otherwise, or once a group's reasons run out, the group's
                    // single reason is used.
                    val interestReason = if (useReasons && interestBook.reasons.isNotEmpty()) interestBook.reasons.removeAt(0) else interestBook.reason
                    // A key of bookId and type joined by "_" drops repeats across groups. A
                    // duplicate is still consumed from its group, so it does not stall the loop.
                    if (keySet.add(bookKey)) {
                        searchBookInfo.reason = interestReason
                        ret.add(searchBookInfo)
                    }
                    remainCount += interestBook.books.size
                    remainCountAll += interestBook.books.size
                }
            }
        } while (ret.size < maxCount && remainCount > 0 && remainCountAll > 0)
        return ret
    }

    /**
     * The server is asked first. Only a non-null, successful response changes local data, and the
     * observable then emits true; otherwise it emits false and nothing is written.
     */
    fun addSecretBook(bookIds: List<String>, secret: Boolean): Observable<Boolean> {
        return AddSecretBook(bookIds, if (secret) 1 else 0).map {
            if (it != null && it.isSuccess) {
                val vid = AccountManager.instance.currentLoginAccountVid
                val database = writableDatabase
                // For each id, the Book row, the user's shelf item and the lecture shelf item all
                // take the same secret flag. Books missing locally are reported, and the rest of
                // the list is still processed.
                bookIds.forEach { id ->
                    val book = getBookInfoFromDB(id)
                    if (book != null) {
                        book.setSecret(secret)
                        book.update(database)
                        val shelfItem = WRKotlinService.of(ShelfService::class.java).getBookShelfItem(vid, id)
                        shelfItem?.let {
                            shelfItem.setSecret(if (secret) 1 else 0)
                            shelfItem.setBook(book)
                            shelfItem.setVid(vid)
                            it.update(database)
                        }
                        val lectureShelfItem = WRKotlinService.of(ShelfService::class.java).getLectureShelfItem(vid, id)
                        lectureShelfItem?.let {
                            it.setSecret(if (secret) 1 else 0)
                            it.setBook(book)
                            it.setVid(vid)
                            it.update(database)
                        }
                    }
                    if (book == null) {
                        WRCrashReport.reportToRDM("addSecret book is null")
                    }
                }
                // This is stamped once per successful call, after all rows are written, even if
                // some ids had no local book.
                ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                true
            } else
                false
        }
    }

    fun addSecretBook(bookId: String, secret: Boolean): Observable<Boolean> {
        return addSecretBook(listOf(bookId), secret)
    }

    /**
     * Asks the server to recommend the book to discover (or to take the recommendation back) and,
     * once it reports success, stores the new recommended flag in the local Book row. Emits whether
     * the server accepted the change.
     */
    fun recommendBookToDiscover(bookId: String, recommended: Boolean, secret: Boolean): Observable<Boolean> {
        // The recommended flag is inverted on the wire: true is sent as 0 and false as 1. The
        // local Book still stores the original boolean.
        return RecommendBookToDiscover(bookId, if (recommended) 0 else 1, if (secret) 1 else 0).map {
            if (it != null && it.isSuccess) {
                val book = getBookInfoFromDB(bookId)
                if (book != null) {
                    book.setRecommended(recommended)
                    book.update(writableDatabase)
                }
                true
            } else
                false
        }
    }

    /**
     * 清除书籍内容
     */
    fun clearBookData(bookId: String) {
        // The version must be read before the content is deleted below, because
        // getBookCurrentVersion prefers the version held in ReaderSQLiteStorage, which deleteBook
        // clears for non-comic books.
        bookOldVersionMap[bookId] = getBookCurrentVersion(bookId)
        val db = writableDatabase

        // The steps commit only if all of them finish. An exception skips
        // setTransactionSuccessful, so endTransaction rolls back and the error is only logged, not
        // rethrown. Directory deletions are file-system work and are not undone by the rollback.
        db.beginTransactionNonExclusive()
        try {
            val book = getBookInfoFromDB(bookId)
            WRLog.log(Log.DEBUG, TAG, "clearBookData : ${book?.getTitle()}")
            WRKotlinService.of(ChapterService::class.java).clearChapterList(bookId)
            // Comic content lives in a folder under the book path, so the folder is emptied and
            // removed. Other books have their content dropped from reader storage instead.
            if (book.isComic()) {
                // 是漫画就删除漫画文件夹
                val file = File(PathStorage.getBookPath(bookId))
                Files.cleanDirectory(file)
                Files.deleteDirectory(file)
            } else {
                val bookdb = ReaderSQLiteStorage.sharedInstance() ?: throw NullPointerException()
                bookdb.deleteBook(bookId)
            }
            WRKotlinService.of(NoteService::class.java).deleteBookmarksByBookId(bookId)
            WRKotlinService.of(ListInfoService::class.java).deleteListInfoByListInfoId(
                    IncrementalDataList.generateListInfoId(Bookmark::class.java, BookmarkList::class.java, bookId))
            // These two calls clear every light timeline and every profile review, not only
            // entries tied to this book.
            WRKotlinService.of(LightTimeLineService::class.java).deleteAllTimeLines()
            WRKotlinService.of(UserReviewListService::class.java).deleteProfileReviews()
            // Type 1 is the same offline type that updateBookOfflineStatus maps to offlineStatus.
            WRKotlinService.of(OfflineService::class.java).deleteOfflineByBookIdAndType(bookId, 1)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WRLog.log(Log.DEBUG, TAG, "clearBookData fail", e)
        } finally {
            db.endTransaction()
        }
        // This runs after the transaction ends, so the comic key-value entry is deleted even when
        // the transaction rolled back.
        KVComic(bookId).delete()
    }

    /**
     * Paging resumes from the searchIdx of the last item, or 0 when the list is null, empty or
     * ends in null. For example, if the last item has searchIdx 40, the next page of 20 is
     * requested from 40 and appended after the old items. Any error is turned into a null
     * emission.
     */
    fun contentSearchLoadMore(bookId: String, keyword: String, list: List<ContentSearchResult>?): Observable<ContentSearchResultList> {
        return WRKotlinService.of(BookService::class.java)
                .contentSearch(bookId, keyword, if (null != list && list.size > 0 && null != list[list.size - 1]) list[list.size - 1].searchIdx else 0, 20)
                .map { resultList ->
                    resultList.keyword = keyword
                    if (list != null) {
                        resultList.data = list + resultList.data.orEmpty()
                    }
                    resultList
                }
                .onErrorReturn { null }
    }

    /**
     * 删除bookInfo中的数据
     */
    fun deleteBookInfo(book: Book) {
        // The row delete and the chapter clear are not wrapped in a transaction.
        WRLog.log(Log.DEBUG, TAG, "deleteBookInfo:${book.getBookId()}")
        book.delete(writableDatabase)
        WRKotlinService.of(ChapterService::class.java).clearChapterList(book.getBookId())
    }

    fun getBook(bookId: String): Book? {
        // The string bookId is mapped to the integer row id by Book.generateId, and the row is
        // then looked up through the Book cache.
        return getBookById(Book.generateId(bookId))
    }

    /**
     * 根据数据库的Id，获取BookInfo的数据
     *
     * @param id 数据库Id
     * @return BookInfo实体对象
     */
    fun getBookById(id: Int): Book? {
        return Cache.of(Book::class.java).get(id)
    }

    fun getBookCurrentVersion(bookId: String): Int = getBookCurrentVersion(getBookInfoFromDB(bookId))

    fun getBookCurrentVersion(book: Book?): Int {
        // A missing book counts as version 0.
        if (null == book) {
            return 0
        }
        val bookdb = ReaderSQLiteStorage.sharedInstance() ?: throw NullPointerException()
        val version = bookdb.getVersion(book.getBookId())
        // A non-blank version string in reader storage wins over Book.version. It is parsed with
        // parseInt, which throws NumberFormatException on non-numeric text.
        return if (version.isNullOrBlank()) book.getVersion() else Integer.parseInt(version)
    }

    fun getBookExtra(bookId: String): BookExtra? {
        return Cache.of(BookExtra::class.java).get(BookExtra.generateId(bookId))
    }

    fun getBookExtra(bookIds: List<String>): List<BookExtra> {
        val querySql = "SELECT * FROM BookExtra WHERE bookId IN " + SqliteUtil.getInClause(bookIds)
        val extraList = mutableListOf<BookExtra>()
        // moveToFirst returns false when no rows match, so the result is then an empty list. The
        // use block closes the cursor in every case.
        this.readableDatabase.rawQuery(querySql, EMPTY_STRING_ARRAY)?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val extra = BookExtra()
                    extra.convertFrom(cursor)
                    extraList.add(extra)
                } while (cursor.moveToNext())
            }
        }
        return extraList
    }

    fun getBookInfo(bookId: String): Observable<Book> {
        // The local cache is tried first. The network is hit only when the local lookup emits
        // null, and that path also saves the fetched book.
        return getLocalBookInfo(bookId).flatMap {
            if (null != it) {
                Observable.just(it)
            } else {
                getNetworkBookInfo(bookId)
            }
        }
    }

    fun getBookInfoFromDB(bookId: String): Book? {
        val book = getBook(bookId)
        // A sold-out book is only logged; it is still returned like any other.
        if (null != book && BookHelper.isSoldOut(book)) {
            WRLog.log(Log.DEBUG, TAG, "getBookInfoFromDB book soldout:" + book.getBookStatus() + "," + book.getSoldout() + "," + book.getPayType())
        }
        return book
    }

    fun getBookPayTime(bookId: String): Observable<BookExtra> {
        // The extra is read once before the network call. After getBooksPayTime emits, it is read
        // again so freshly stored pay data is returned, falling back to the earlier snapshot when
        // the second read is null.
        return Observable.just(getBookExtra(bookId))
                .flatMap { extra ->
                    getBooksPayTime(bookId).map { getBookExtra(bookId) ?: extra }
                }
    }

    private fun getBookExtraWithKol(bookId: String): BookExtra? {
        val cursor = readableDatabase.rawQuery(sqlQueryBookExtraWithKolAuthor,
                arrayOf(bookId))
        cursor?.use {
            // Only the first matching row is read; if there are no rows the method returns null.
            if (it.moveToFirst()) {
                val extra = BookExtra()
                extra.convertFrom(it)
                // Cursor columns use underscores in place of dots, so the name looked up is
                // "BookExtra_kolAuthors".
                val kolAuthors = it.getString(it.getColumnIndex("BookExtra.kolAuthors".replace('.', '_')))
                // Each id string is turned into an Integer by the lambda before the users are
                // listed from the User cache. A non-numeric id would throw NumberFormatException
                // here.
                extra.setKolAuthors(Cache.of(User::class.java).list(com.google.common.collect.j.a(w.a(',').a(kolAuthors)) { id -> Integer.valueOf(id) }, LinkedList<User>()))
                return extra
            }
        }
        return null
    }


    fun getBooks(bookIds: List<String>): List<Book> {
        return Cache.of(Book::class.java).list(bookIds.map {
            Book.generateId(it)
        }, ArrayList<Book>())
    }

    fun getExistOldReadRecord(): Observable<Boolean> {
        // The callable runs on whichever scheduler subscribes. It returns false when the cursor is
        // null or the table has no rows.
        return Observable.fromCallable {
            val cursor = this.readableDatabase.rawQuery(sqlReadRecordExistOne, EMPTY_STRING_ARRAY)
            cursor?.use {
                return@fromCallable cursor.count > 0
            }
            return@fromCallable false
        }
    }

    fun getInterestBookList(bookId: String, count: Int, style: Int): Observable<InterestBookList> {
        // The style argument is not sent to the server; it is written onto the returned list
        // afterwards.
        return interest(bookId, count, 1, 0).map { interestBookList ->
            interestBookList.style = style
            interestBookList
        }
    }

    fun getInterestPromoteData(bookId: String, count: Int = 8): Observable<PromoteInterestData> {
        return interest(bookId, count, 1, 1).map {
            // A null response becomes data with style 0 and no banner or books.
            val interestBookList = it ?: return@map PromoteInterestData().also { it.style = 0 }
            // Style 1 carries only the banner. Any other style also gets up to count books, each
            // paired with its own reason by filterInterestBook, which consumes
            // interestBookList.data.
            if (interestBookList.style == 1) {
                PromoteInterestData().also {
                    it.style = interestBookList.style
                    it.banner = interestBookList.banner
                }
            } else {
                PromoteInterestData().also {
                    it.style = interestBookList.style
                    it.banner = interestBookList.banner
                    it.books = filterInterestBook(interestBookList.data, true, count)
                }
            }
        }
    }


    fun getLectureListCursor(bookId: String, userVid: String): Cursor {
        // The caller owns the returned cursor and must close it.
        return this.readableDatabase.rawQuery(sqlGetLectureList,
                arrayOf(bookId, userVid))
    }

    fun getLocalBookInfo(bookId: String): Observable<Book> {
        // getBookInfo treats a null emission from this lookup as "not stored locally".
        return Cache.of(Book::class.java).async(Book.generateId(bookId))
    }

    fun getMyReadingData(bookId: String, sync: Boolean): Observable<BookExtra> {
        // The server sync runs only when the network is connected and sync is true. Both branches
        // then read the stored extra, and when none exists they emit a new BookExtra holding only
        // bookId, so the emitted value is never null.
        return if (NetworkUtil.isNetworkConnected() && sync) WRKotlinService.of(ReportService::class.java).syncProgressAndReadingData(bookId).map {
            var book: BookExtra? = getBookExtra(bookId)
            if (null == book) {
                book = BookExtra()
                book.bookId = bookId
            }
            book
        } else Observable.fromCallable {
            var book: BookExtra? = getBookExtra(bookId)
            if (null == book) {
                book = BookExtra()
                book.bookId = bookId
            }
            book
        }
    }

    fun getNetworkBookInfo(vararg bookIds: String): Observable<Book> {
        d.c.b.a.m.a(bookIds.isNotEmpty(), "specific 1 bookId at least")
        // Several ids use the batch request and emit each book of the response separately. A
        // single id uses GetBookInfo with an extra network-time perf transformer. Both paths end
        // in handleBookPromote, so every emitted book is saved first.
        return if (bookIds.size > 1) {
            val ids: List<String> = com.google.common.collect.j.a(*bookIds)
            GetBookInfos(ids).compose(TransformerKeyFunc<BookInfoList>(OsslogDefine.KeyFunc.LoadBookDetail)).flatMap { bookInfoList -> Observable.from(bookInfoList.data) }
        } else {
            GetBookInfo(bookIds[0])
                    .compose<BookPromote>(TransformerPerf<BookPromote>(OsslogDefine.Perf.LoadBookDetailTimeNetwork))
                    .compose(TransformerKeyFunc<BookPromote>(OsslogDefine.KeyFunc.LoadBookDetail))
        }.compose(handleBookPromote())
    }

    fun getNetworkBookInfoWithExtra(bookId: String, extras: String?): Observable<Book> {
        // Only the request with non-empty extras is wrapped with the perf and key-function logging
        // transformers; the plain request goes straight to handleBookPromote.
        return if (null != extras && extras.isNotEmpty()) {
            GetBookInfo(bookId, 1, extras)
                    .compose<BookPromote>(TransformerPerf<BookPromote>(OsslogDefine.Perf.LoadBookDetailTimeNetwork))
                    .compose(TransformerKeyFunc<BookPromote>(OsslogDefine.KeyFunc.LoadBookDetail))
        } else {
            GetBookInfo(bookId, 1)
        }.compose(handleBookPromote())
    }

    fun getPromoteBookList(bookId: String, count: Int = 3): Observable<InterestBookList> {
        return interest(bookId, count, 1, 1)
    }

    /**
     * Each BookPromote is saved as a Book row, then its subscription, rating and rank fields go
     * into BookExtra. The same object is emitted downstream as a Book.
     */
    private fun handleBookPromote(): Observable.Transformer<BookPromote, Book> = Observable.Transformer { observable ->
        observable.map<Book> { bookPromote ->
            saveBookInfo(bookPromote)
            saveBookExtra(bookPromote, bookPromote)
            bookPromote
        }
    }

    fun isBookFinishReading(bookId: String): Boolean {
        val cursor = readableDatabase.rawQuery(sqlSelectIntergrateAttr, arrayOf(bookId))
        if (null != cursor) {
            cursor.use {
                if (cursor.moveToFirst()) {
                    // Bit 32 of intergrateAttr is the finished flag set by
                    // updateBookFinishReading. A missing row or null cursor gives false.
                    return (cursor.getInt(0) and 32) > 0
                }
            }
        }
        return false
    }

    fun isBookVersionUpdated(bookId: String, newVersion: String): Boolean {
        val bookdb = ReaderSQLiteStorage.sharedInstance() ?: throw NullPointerException()
        val oldVersion = bookdb.getVersion(bookId)
        // Returns true only when the new version is non-blank and not "0" and the stored version
        // is non-blank and differs. Old "3" with new "4" is true, no stored version is false, and
        // new "0" is false. The check compares strings, so "03" and "3" count as different.
        return !newVersion.isNullOrBlank() && newVersion != "0" && !oldVersion.isNullOrBlank() && oldVersion != newVersion
    }

    fun listBooks(bookIds: List<String>): Observable<List<Book>> {
        return Cache.of(Book::class.java).asyncList(com.google.common.collect.j.a(bookIds) { s -> Book.generateId(s) })
    }

    fun loadAuthorFlyleaf(book: Book): Observable<Book> {
        // A book without an author word image emits nothing, and the download started in doOnNext
        // is not awaited.
        return Observable.just(book)
                .filter { !it.getAuthorWordImage().isNullOrEmpty() }
                .doOnNext {
                    downloadAuthorFlyleaf(it.getBookId(), it.getAuthorWordImage())
                }
    }

    fun loadBookInfo(bookId: String): Observable<ObservableResult<Book>> {
        return ObservableWrapper.wrapNetworkResult(getNetworkBookInfo(bookId))
    }

    fun loadBookInfoWithGift(book: Book): Observable<Book> {
        val bookId = book.getBookId()
        // Local books are returned as given, with no network request.
        if (BookHelper.isLocalBook(bookId)) {
            return Observable.just(book)
        }

        // The request asks for the "reading" extras. After handleBookPromote has saved the fetched
        // book, cloneFrom is called on it with the cached Book for the same id.
        return getNetworkBookInfoWithExtra(bookId, "reading")
                .compose(TransformerShareTo("bookInfo", bookId))
                .doOnNext { networkBook -> networkBook.cloneFrom(getBook(bookId)) }
    }

    fun logViewBookDetails(bookId: String, source: String): Observable<Boolean> {
        return Observable.just(ViewBookDetailsItem(bookId, source))
                .flatMap { viewBookDetailsItem ->
                    ViewBookDetailsReporter.call(viewBookDetailsItem)
                }
    }

    fun reTypeSetting(chapter: Chapter?, book: Book?, storage: ReaderStorageInterface = BookStorage, config: ReadConfigInterface = ReadConfig()): Observable<Int> {
        // Bad input is returned as an error observable rather than thrown, so subscribers receive
        // it through onError.
        if (null == chapter) {
            return Observable.error(NullPointerException("chapter is null"))
        }

        val bookId = chapter.bookId

        if (bookId.isNullOrBlank()) {
            return Observable.error(NullPointerException("chapter id is null"))
        }

        // A story is told by its storage (storage.isStoryStorage), not by the convert config.
        val convertConfig = ConvertConfig(bookId)
        // Only bookStatus 3 marks the chapter as an article. A null book leaves isArticle false.
        convertConfig.isArticle = (null != book && book.bookStatus == 3)

        val paragraphConfig = ParagraphConfig.generateConfig(config, book)
        val application = WRApplicationContext.sharedInstance()
        val resources = application.resources
        // The orientation is captured here once; takeWhile below compares later values against it.
        val orientation = resources.configuration.orientation
        // This time is reset after conversion, so the second log line reports the typesetting time
        // alone.
        var currentTime = System.currentTimeMillis()
        return Observable
                .fromCallable(ChapterConvertCallable(chapter, convertConfig, storage, paragraphConfig))
                .doOnNext {
                    WRLog.log(Log.INFO, TAG, "convertChapter bookId:" + book?.bookId + " chapterUid:" + chapter.chapterUid + " cost time " + (System.currentTimeMillis() - currentTime) + " ms")
                    currentTime = System.currentTimeMillis()
                }
                .flatMap(ChapterTypeSettingFunc(chapter, storage, paragraphConfig))
                .doOnNext { WRLog.log(Log.INFO, TAG, "reTypeSetting bookId:" + book?.bookId + " chapterUid:" + chapter.chapterUid + " cost time " + (System.currentTimeMillis() - currentTime) + " ms") }
                .subscribeOn(WRSchedulers.typesetting())
                .compose(TransformerShareTo<Int>("reTypeSetting",
                        "bookId:" + bookId + " chapterUid:" + chapter.chapterUid + " " + storage.setting.pageWidth + " " + storage.setting.pageHeight + " " + storage.isStoryStorage))
                .takeWhile {
                    // Once the device orientation differs from the one captured at call time, the
                    // stream completes and results laid out for the old page size are dropped.
                    WRApplicationContext.sharedInstance().resources.configuration.orientation == orientation
                }
    }

    fun saveBook(book: Book) {
        book.updateOrReplace(writableDatabase)
    }

    fun saveBookAsync(book: Book) {
        // The write is moved to the back scheduler and nobody waits for it to finish.
        WRSchedulers.back {
            saveBook(book)
        }
    }

    /**
     * 记录订阅信息
     */
    fun saveBookExtra(book: Book?, bookPromote: BookPromote) {
        // A null book writes nothing.
        if (book != null) {
            val bookExtra = BookExtra()
            bookExtra.bookId = book.bookId

            // Only fields the response actually carries are copied. UNDEFINE counts and null
            // rating or rank data are left out of this BookExtra.
            if (bookPromote.subscribeSeq != bookPromote.UNDEFINE) {
                bookExtra.seq = bookPromote.subscribeSeq
            }
            if (bookPromote.subscribeCount != bookPromote.UNDEFINE) {
                bookExtra.subscribeCount = bookPromote.subscribeCount
            }
            if (bookPromote.ratingDetail != null) {
                bookExtra.ratingDetail = bookPromote.ratingDetail
            }
            if (bookPromote.rankList != null) {
                bookExtra.setRanklist(bookPromote.rankList)
            }
            bookExtra.updateOrReplaceAll(writableDatabase)
            UserHelper.mandarinDomain(bookExtra, book)
        }
    }

    fun saveBookExtraAsync(extra: BookExtra?) {
        WRSchedulers.back {
            saveBookExtra(extra)
        }
    }

    fun saveBookExtra(extra: BookExtra?) {
        if (null != extra) {
            val bookId = extra.bookId
            // Extras with a null or blank bookId are not written.
            if (!bookId.isNullOrBlank()) {
                extra.updateOrReplaceAll(writableDatabase)
            }
        }
    }

    fun saveBookInfo(book: Book?) {
        book?.updateOrReplaceAll(writableDatabase)
    }

    fun saveBookReadRecord(bookId: String) {
        // This is fire and forget on the background scheduler. The callable returns null because
        // only the write matters.
        Observable.fromCallable{
            val record = ReadRecord()
            record.bookId = bookId
            record.type = READ_RECORD_BOOK
            record.time = Date()
            record.updateOrReplace(writableDatabase)
            null
        }.subscribeOn(WRSchedulers.background())
                .subscribe()
    }

    fun saveMpBookReadRecord(bookId: String, mpTitle: String, reviewId: String, mpFinishReading: Boolean) {
        Observable.fromCallable{
            val record = ReadRecord()
            record.bookId = bookId
            record.type = READ_RECORD_BOOK
            record.time = Date()
            record.reviewId = reviewId
            record.mpTitle = mpTitle
            record.mpFinishReading = mpFinishReading
            // This uses updateOrReplaceAll, unlike saveBookReadRecord, and any error is swallowed
            // by falling back to an empty stream.
            record.updateOrReplaceAll(writableDatabase)
            null
        }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    fun subscribe(bookId: String, title: String, author: String): Observable<Int> {
        // Only the subscription sequence number from the response is emitted.
        return subscribeBook(bookId, title, author)
                .map { it.seq }
    }

    fun syncReaderTips(bookId: String, from: String): Observable<ReaderTips> {
        return getReaderTips(bookId, from).doOnNext {
            // Storing is a side effect of each emission. canFreeRead 1 is stored as true, any
            // other number as false, and a null value writes nothing.
            if (bookId.isNotEmpty() && it.canFreeRead != null) {
                val canFreeRead = (it.canFreeRead as Number).toInt()
                val bookExtra = BookExtra()
                bookExtra.bookId = bookId
                bookExtra.canFreeRead = canFreeRead == 1
                bookExtra.updateOrReplace(writableDatabase)
            }
        }
    }

    fun tryToTriggerBookVersionUpdate(bookId: String, newVersion: String) {
        if (isBookVersionUpdated(bookId, newVersion)) {
            Watchers.of(BookVersionUpdateWatcher::class.java).bookVersionUpdate(bookId, newVersion)
        }
    }

    /**
     * 标记书籍已读完/未读完
     *
     * @param finished true-已读完; false-未读完
     */
    fun updateBookFinishReading(bookId: String, finished: Boolean) {
        // Only bit 32 is touched; the other intergrateAttr flags keep their values.
        val sql = if (finished) sqlSetBookFinishReading else sqlClearBookFinishReading
        writableDatabase.execSQL(sql, arrayOf(bookId))
    }

    fun updateBookHasNewReviews(id: Int, hasNew: Boolean) {
        Observable.fromCallable {
            val sql = if (hasNew) sqlSetBookHasNewReviews else sqlClearBookHasNewReviews
            // The integer row id is passed as a string bind argument. Errors are swallowed and the
            // write runs on the background scheduler.
            writableDatabase.execSQL(sql, arrayOf(id.toString()))
        }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    fun updateBookOfflineStatus(bookId: String, type: Int, status: Int) {
        // A book missing from the cache is skipped silently.
        val book = getBook(bookId)
        if (book != null) {
            updateBookOfflineStatus(book, type, status)
        }
    }

    private fun updateBookOfflineStatus(book: Book, type: Int, status: Int) {
        // Type 1 sets offlineStatus and type 3 sets ttsOfflineStatus. Any other type still
        // rewrites the row without changes.
        if (type == 1) {
            book.offlineStatus = status
        } else if (type == 3) {
            book.ttsOfflineStatus = status
        }
        book.updateOrReplace(writableDatabase)
    }

    fun updateBookSoldOut(bookId: String, soldOut: Int) {
        val sql = sqlSetBookSoldOut
        // The bind arguments follow placeholder order: soldOut first, then bookId.
        writableDatabase.execSQL(sql, arrayOf(soldOut, bookId))
    }

    fun updateBookSubscribeIdx(book: Book, seq: Int) {
        // Only bookId and seq are set on this new BookExtra before it is saved with
        // updateOrReplace.
        val extra = BookExtra().apply {
            bookId = book.bookId
            this.seq = seq
        }
        extra.updateOrReplace(writableDatabase)
    }

    fun updateBookVersion(bookId: String, version: Int) {
        val book = getBookInfoFromDB(bookId)
        // A missing book makes both calls no-ops.
        book?.version = version
        book?.update(writableDatabase)
    }

}
