/*
 * Wraps a delegated book API with local persistence: server results for book info, extras,
 * underlines, reader tips and pay time are written into the Book and BookExtra tables or into
 * chapter key-value records, and reads go through the object cache or raw SQL. Many writes run on
 * the background scheduler with errors swallowed, so callers do not wait for them. A review-hiding
 * change is saved as an offline request before it is sent and removed once a reply arrives, and
 * handleOffline replays it. Chapter conversion, typesetting, uploaded-book search and several
 * policy checks are companion function slots that other code assigns. PDF and EPUB switching edits
 * the JSON array in otherType and polls the server until conversion settles.
 */
package com.tencent.calvaza.bookservice.model

import android.content.Context
import android.database.Cursor
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.common.base.Preconditions
import com.google.common.base.Splitter
import com.google.common.collect.Iterables
import com.google.common.collect.Lists
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.domain.BookPromote
import com.tencent.calvaza.book.domain.BookUpdateList
import com.tencent.calvaza.book.domain.EnBookTranslateRes
import com.tencent.calvaza.book.domain.EnReference
import com.tencent.calvaza.book.domain.InterestBook
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.ds.book.foreignTranslateStatus
import com.tencent.calvaza.ds.book.traditionalTranslateStatue
import com.tencent.calvaza.book.isComic
import com.tencent.calvaza.book.isSoldOut
import com.tencent.calvaza.bookdownloadservice.domain.ConvertConfig
import com.tencent.calvaza.bookservice.domain.BookTransRecord
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.bookservice.domain.RangedUnderLine
import com.tencent.calvaza.bookservice.domain.ReadConfig
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.downloader.DownloadListener
import com.tencent.calvaza.downloader.DownloadTaskManager
import com.tencent.calvaza.kvDomain.generate.KVChapter
import com.tencent.calvaza.kvDomain.generate.KVComic
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customize.BookFoot
import com.tencent.calvaza.model.customize.TrailValue
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.PayLecture
import com.tencent.calvaza.model.domain.Promote
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.noteservice.model.BookmarkList
import com.tencent.calvaza.offlineresend.OfflineRequests
import com.tencent.calvaza.offlineresend.domain.BaseRequestArgs
import com.tencent.calvaza.offlineresend.domain.BookShowReviewRequest
import com.tencent.calvaza.offlineresend.watcher.HandleOfflineWatcher
import com.tencent.calvaza.util.rxutilies.ObservableWrapper
import com.tencent.calvaza.reportservice.domain.ProgressResult
import com.tencent.calvaza.review.domain.ReviewListResult
import moai.rx.ObservableResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.ReaderStorageInterface
import com.tencent.calvaza.storage.setting.ChapterSetting
import com.tencent.calvaza.store.domain.BookContentInfo
import com.tencent.calvaza.storeSearch.domain.SearchBookInfoInterface
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.sha256
import java.io.File
import java.util.LinkedList
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import moai.core.watcher.Watchers
import moai.io.Files
import moai.rx.TransformerShareTo
import moai.storage.Cache
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable

/**
 * Members not overridden here are forwarded to impl through interface delegation, and
 * HandleOfflineWatcher supplies the handleOffline callback used to replay stored review-visibility
 * requests.
 */
class BookService(impl: BaseBookService) : CalvaZaKotlinService(), BaseBookService by impl, HandleOfflineWatcher, BookServiceInterface {

    init {
        // Binds this instance to Watchers with the background scheduler, which is how watcher
        // callbacks such as handleOffline reach this object.
        Watchers.bind(this, WRSchedulers.background())
    }

    /**
     * Picks books round-robin: each pass removes the head of every non-empty list, so the input
     * lists are consumed in place. Example: A=[a1,a2], B=[b1] gives a1,b1 on pass one (1 book
     * left), then a2 (0 left), and the loop stops. Because the size limit is only checked after a
     * full pass, the result can exceed suggestBookSize; with a limit of 1, pass one still returns
     * a1 and b1.
     */
    private fun filterInterestBook(bookLists: MutableList<InterestBook>?, contain_bookList: Boolean, suggestBookSize: Int): MutableList<SearchBookInfoInterface> {
        val results: MutableList<SearchBookInfoInterface> = mutableListOf()
        val bookIdentify: MutableSet<String> = HashSet()

        // A null input yields an empty list instead of entering the loop.
        if (bookLists == null) return results

        do {
            // Both counters restart every pass and add up the books still left in each list that
            // gave up an item this pass; zero means nothing remains to take.
            var _lastSize: Int = 0
            var _suggestBooksize: Int = 0
            bookLists.forEach { item ->
                if (item?.books?.isNotEmpty() == true)
                    (item?.books?.removeAt(0) as SearchBookInfoInterface).let {
                        // The key bookId_type drops repeats across lists, but the repeated item
                        // has already been removed, so it still counts as taken.
                        if (bookIdentify.add(it.bookInfo.bookId + "_" + it.type)) {
                            results.add(it)
                        }
                        _suggestBooksize += item.books.size
                        _lastSize += item.books.size
                    }
            }
            // Ends when enough books are collected or no list has books left after this pass.
            if (results.size >= suggestBookSize || _suggestBooksize <= 0 || _lastSize <= 0) break
        } while (true)

        return results
    }


    /**
     * Only a non-null successful reply changes local state; otherwise false is emitted and nothing
     * is written. albumIds go to the server only. For each book found in the database the secret
     * flag is set on the Book row and on both its book-shelf and lecture-shelf items, all through
     * the writable database.
     */
    override fun addSecretBook(bookIds: List<String>, albumIds: List<String>, secret: Boolean): Observable<Boolean> {
        return AddSecretBook(bookIds, albumIds, if (secret) 1 else 0).map { simpleResult: BooleanResult? ->
            if (simpleResult != null && simpleResult.isSuccess) {
                val vid: String = AccountManager.getInstance().currentLoginAccountVid
                val db: SQLiteDatabase = writableDatabase
                for (bookId in bookIds) {
                    // A book missing locally is reported and skipped; the loop carries on with the
                    // remaining ids.
                    var book: Book? = getBookInfoFromDB(bookId)
                    book?.let {
                        it.secret = secret;
                        it.update(db)

                        // The assignments use safe calls so a missing shelf item is a no-op, and
                        // the elvis return leaves the let before update is called on null.
                        ServiceHolder.shelfService().getBookShelfItem(vid, bookId).let { bookShelfItem ->
                            bookShelfItem?.secret = if (secret) 1 else 0
                            bookShelfItem?.book = it
                            bookShelfItem?.vid = vid
                            bookShelfItem ?: return@let
                            bookShelfItem.update(db)
                        }

                        ServiceHolder.shelfService().getLectureShelfItem(vid, bookId).let { lectureShelfItem ->
                            lectureShelfItem?.secret = if (secret) 1 else 0
                            lectureShelfItem?.book = it
                            lectureShelfItem?.vid = vid
                            lectureShelfItem ?: return@let
                            lectureShelfItem.update(db)
                        }
                    }
                    if (book == null) {
                        WRCrashReport.reportToRDM("addSecret book is null")
                    }
                }
                // Bumped once after the loop, even if some books were missing, so shelf views see
                // a fresh update time.
                ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                true
            } else false
        }
    }

    /**
     * Single-book form; sends no album ids.
     */
    override fun addSecretBook(bookId: String, secret: Boolean): Observable<Boolean> {
        return addSecretBook(mutableListOf(bookId), emptyList(), secret)
    }

    override fun
            /**
             * Showing and hiding are ordered differently. Showing waits for the server and stores
             * hideStatus only on success. Hiding stores hideStatus at once, sends the request in
             * the background and emits true regardless of the server reply.
             */
            bookShowReview(bookId: String, show: Boolean): Observable<Boolean> {
        val hideReviewInt = if (show) BookHelper.HIDE_STATUS_SHOW else BookHelper.HIDE_STATUS_HIDE
        val request = BookShowReviewRequest(mutableListOf(bookId), hideReviewInt)
        if (show) {
            return doBookShowReview(request).map { result ->
                if (result) {
                    val bookExtra = BookExtra().apply {
                        this.bookId = bookId
                        hideStatus = hideReviewInt
                    }
                    saveBookExtra(bookExtra)
                }
                result
            }
        } else {
            return rx.Observable.fromCallable {
                val bookExtra = BookExtra().apply {
                    this.bookId = bookId
                    hideStatus = hideReviewInt
                }
                saveBookExtra(bookExtra)
                // Errors are swallowed here; the request was already saved by doBookShowReview and
                // is only deleted after a reply, so it stays stored for handleOffline to replay.
                val observable = doBookShowReview(request).subscribeOn(WRSchedulers.background())
                observable.onErrorResumeNext {
                    rx.Observable.empty()
                }.subscribe()
                true
            }
        }
    }

    /**
     * The request is saved when the stream is subscribed, before bookSetting is called, and
     * deleted after any reply, successful or not. If bookSetting errors, the delete is never
     * reached and the saved copy remains.
     */
    private fun doBookShowReview(request: BookShowReviewRequest): Observable<Boolean> {
        return rx.Observable.just(request).flatMap { pendingRequest ->
            OfflineRequests.save(pendingRequest)
            bookSetting(pendingRequest.bookIds, pendingRequest.hideStatus)
        }.map { booleanResult ->
            OfflineRequests.delete(request.id)
            booleanResult.isSuccess
        }
    }

    /**
     * Removes offline records, chapter lists, content files, bookmarks and their list info inside
     * one transaction on this service's database. Comic books have their whole book directory
     * cleaned and deleted; other books go through bookStorage. Any exception is logged and the
     * transaction ends without being marked successful. The comic key-value record is deleted
     * afterwards in every case.
     */
    override fun clearBookData(bookId: String) {
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            ServiceHolder.offlineService().deleteOfflineByBookIdAndType(bookId, 1)
            ServiceHolder.offlineDownload.invalidateOfflineBook(bookId)

            val deleteBook: Book? = getBookInfoFromDB(bookId)
            WRLog.log(Log.DEBUG, TAG, "clearBookData : " + deleteBook?.getTitle())
            ServiceHolder.chapterService().clearChapterList(bookId)
            if (deleteBook.isComic()) {
                val dir = File(PathStorage.getBookPath((bookId)))
                Files.cleanDirectory(dir)
                Files.deleteDirectory(dir)
            } else {
                ServiceHolder.bookStorage.deleteBook(bookId)
            }
            ServiceHolder.noteService().deleteBookmarksByBookId(bookId)
            WRKotlinService.of(ListInfoService::class.java).deleteListInfoByListInfoId(
                BookmarkList.generateListInfoId(bookId))

            // Clears every timeline entry, not only those of this book.
            ServiceHolder.lightTimeLineService().deleteAllTimeLines()

            db.setTransactionSuccessful()
        } catch (e: java.lang.Exception) {
            WRLog.log(Log.DEBUG, TAG, "clearBookData fail", e)
        } finally {
            db.endTransaction()
        }
        KVComic(bookId).delete()
    }

    /**
     * 请求服务器获取 某个 key(单)
     *
     * @param key
     */
    override fun commonRecordGet(key: String): Observable<TrailValue> {
        return CommonRecordGet(key)
    }

    /**
     * 请求服务器获取 所有 key
     */
    override fun commonRecordGetAll(): Observable<Map<String, TrailValue>> {
        return CommonRecordAll()
    }

    /**
     * 设置某个 key
     *
     * @param cmd 协议名称
     * @param key 类型
     * @param value id list
     */
    override fun commonRecordSet(cmd: String, key: String, value: List<String>): Observable<List<String>> {
        // Seconds since the epoch, which also go into the signature.
        val timestamp = System.currentTimeMillis() / 1000

        // Wraps each id and joins them with no separator and no truncation; ids ["1","2"] give
        // "<{ids:#:1:ids}><{ids:#:2:ids}>".
        val idsString = value.joinToString("", "", "", -1, "") { id ->
            "<{ids:#:$id:ids}>"
        }

        // SHA-256 over key, timestamp, a fixed salt and the wrapped ids, joined with underscores
        // in that order; the server request carries the same timestamp.
        val signature: String = sha256("$key" +
                "_" + timestamp + "_" +
                "YOUR_SIGNATURE_SALT" + "_" +
                idsString)

        val trailValue = TrailValue()
        trailValue.ids = value
        return CommonRecordSet(key, trailValue, timestamp, signature, cmd)
    }

    override fun contentCountSearch(bookId: String, keyword: String): Observable<ContentSearchResultListInterface> {
        return contentCountSearch(bookId, keyword, 1).map { result ->
            ContentSearchResultList(result)
        }
    }

    /**
     * A null search keyword is sent as an empty string; the stream emits the first located result,
     * or null when the list is empty or absent.
     */
    override fun contentLocatePos(bookId: String, info: BookContentInfo): Observable<ContentSearchResultInterface?> {
        val searchKeyWord: String? = info.searchKeyWord
        return contentLocate(bookId, searchKeyWord ?: "", info).map { result1 ->
            ContentSearchResultList(result1)
        }.map { result1 ->
            result1.data?.firstOrNull()
        }
    }

    override fun contentSearch(bookId: String, keyword: String): Observable<ContentSearchResultListInterface> {
        // Uploaded books are searched through the contentSearch slot, other books through the
        // network call; both start at index 0 and ask for 10 results.
        val searchObservable: Observable<ContentSearchResultListInterface> = if (BookHelper.isUploadedBook(bookId)) {
            contentSearch.invoke(bookId, keyword, 0, 10)
        } else {
            contentSearch(bookId, keyword, 0, 10)
        }
        return searchObservable.map { result ->
            ContentSearchResultList(result)
        }
    }

    override fun
            contentSearchLoadMore(bookId: String, keyword: String, oldData: MutableList<ContentSearchResultInterface>?): Observable<ContentSearchResultListInterface> {
        // The next page starts from the searchIdx of the last loaded result. Example: if the last
        // old item has searchIdx 37, the request is (keyword, 37, 10); with no old data it starts
        // at 0.
        val maxIdx: Int = if (oldData != null && oldData.size > 0) {
            oldData[oldData.size - 1].searchIdx
        } else {
            0
        }
        val searchObservable: Observable<ContentSearchResultListInterface> = if (BookHelper.isUploadedBook(bookId)) {
            contentSearch.invoke(bookId, keyword, maxIdx, 10)
        } else {
            // Goes through the registered BookService instance instead of this object.
            WRKotlinService.of(BookService::class.java).contentSearch(bookId, keyword, maxIdx, 10)
        }
        return searchObservable.map { result ->
            ContentSearchResultList(result)
        }.map { result: ContentSearchResultList? ->
            val newResult: ContentSearchResultListInterface? = if (result?.data != null) {
                if (oldData != null) {
                    oldData.addAll(result.data ?: mutableListOf())
                    result.data = oldData
                }
                result
            } else {
                null
            }
            newResult
        }.onErrorReturn { null } as Observable<ContentSearchResultListInterface>
    }

    /**
     * Deletes the Book row and clears its chapter list; BookExtra and stored content are left in
     * place.
     */
    override fun deleteBookInfo(book: Book) {
        WRLog.log(Log.DEBUG, TAG, "deleteBookInfo:${book.bookId}")
        book.delete(writableDatabase)
        ServiceHolder.chapterService().clearChapterList(book.bookId)
    }

    /**
     * Skips the download if the same URL is already downloading or the flyleaf file already
     * exists. Otherwise the image is downloaded under a generated file name and moved to the
     * flyleaf path on success.
     */
    override fun downloadAuthorFlyleaf(bookId: String, authorFlyleafUrl: String) {
        val exists = File(PathStorage.getAuthorFlyleafPath(authorFlyleafUrl)).exists()
        WRLog.longlog(TAG, "donwload Author Flyleaf bookId:$bookId" +
                " authorFlyleafUrl:$authorFlyleafUrl isDonwloading:${DownloadTaskManager.getInstance().isDownLoading(authorFlyleafUrl)}" +
                "" + " isExist:$exists")
        if (!DownloadTaskManager.getInstance().isDownLoading(authorFlyleafUrl) && !exists) {
            DownloadTaskManager.Builder().setUrl(authorFlyleafUrl)
                    .setDownloadFileName(DownloadTaskManager.getInstance()
                            .getImgDownloadFileName(authorFlyleafUrl)).setDownloadListener(object : DownloadListener {
                        override fun onSuccess(id: Long, url: String?, path: String?) {
                            WRLog.log(Log.INFO, TAG, "download author finish url:${url} path:${path}")
                            try {
                                // The watcher is only notified after the move succeeds; a failed
                                // move is logged and no refresh is sent.
                                com.google.common.io.Files.move(File(path), File(PathStorage.getAuthorFlyleafPath(authorFlyleafUrl)))
                                Watchers.of(BookAuthorFlyleafWatcher::class.java).refreshBookAuthorFlyleaf(bookId)
                            } catch (e: Exception) {
                                WRLog.log(Log.ERROR, TAG, "copy author flyleaf failed", e)
                            }

                        }

                        override fun onStart(id: Long, url: String?) {
                            WRLog.log(Log.INFO, TAG, "download author start url:${url} bookId:$bookId")
                        }

                        override fun onAbort(id: Long, url: String?) {

                        }

                        override fun onFail(id: Long, url: String?, errmsg: String?) {
                            WRLog.log(Log.INFO, TAG, "download author failed,$errmsg")
                        }

                        override fun onProgress(id: Long, url: String?, percent: Int, speed: Long) {
                        }

                    }).setPriority(10).build()?.apply {
                        start()
                    }
        }
    }

    /**
     * Emits only the subscribe sequence number from the server result.
     */
    override fun subscribe(bookId: String, title: String, author: String): Observable<Int> {
        return subscribeBook(bookId, title, author).map { subscribeResult ->
            subscribeResult.seq
        }
    }

    companion object {
        /**
         * These strings match the values written into otherType entries and passed to
         * transPdfEpub.
         */
        const val BOOK_TRANSLATE_STATUS_CLOSE = "close"
        const val BOOK_TRANSLATE_STATUS_OPEN = "open"
        const val BOOK_TRADITION_STATUS_SIMPLIFIED = "simplified"
        const val BOOK_TRADITION_STATUS_TRADITION = "traditional"
        const val BOOK_OTHER_TYPE_TRADITION_TRANSLATE = "cht2s"
        const val BOOK_OTHER_TYPE_PDF = "pdf"
        const val BOOK_OTHER_TYPE_EPUB = "epub"
        const val BOOK_OTHER_TYPE_EPUB_TRANSLATE = "epubTranslate"
        const val BOOK_PDF_TO_EPUB_STATUS_SUCC = "succ"
        const val BOOK_PDF_TO_EPUB_STATUS_FAIL = "fail"
        const val BOOK_PDF_TO_EPUB_STATUS_TRANSING = "transing"
        /**
         * Sets or clears the bit with value 16 in intergrateAttr, matching rows by the integer id
         * column, not bookId; used by updateBookHasNewReviews.
         */
        private const val sqlSetBookHasNewReviews = "UPDATE Book SET intergrateAttr = intergrateAttr | 16 WHERE id=?"
        private const val sqlClearBookHasNewReviews = "UPDATE Book SET intergrateAttr = intergrateAttr &~ 16 WHERE id=?"

        // 0 表示普通书籍 1 表示听书 2 表示聊天剧情 3表示虚构故事
        const val READ_RECORD_BOOK = 0
        const val READ_RECORD_LECTURE = 1
        const val READ_RECORD_CHAT_STORY = 2
        const val READ_RECORD_FICTION = 3
        /**
         * transToEpubModeFromPdfMode stops when time reaches 40, and waits 15 seconds between
         * tries. Calls run with time 0 to 39, which allows 40 server checks and about 600 seconds
         * of waiting before null is emitted.
         */
        private const val TRANS_NOTIFY_CNT = 40L
        private const val TRANS_NOTIFY_PERIOD_IN_SECOND = 15L

        /**
         * Column list for queries that only need brief book fields.
         */
        val sqlBookBriefItems = Book.getQueryFields("id", "cover",
                "bookId", "author", "title", "ispub",
                "updateTime", "bookStatus", "format",
                "soldout", "payType", "maxFreeChapter",
                "fromGiftId", "intergrateAttr", "version",
                "offlineStatus", "ttsOfflineStatus", "type",
                "star", "price", "lastChapterIdx",
                "category"
        )

        /**
         * Function slots assigned from other code; until then each default returns an empty
         * string, does nothing, emits nothing or returns false.
         */
        internal var KOLReviewListInfo: ((bookId: String) -> String) = { "" }
        internal var logBookStatusChange: ((book: Book) -> Unit) = {}
        internal var covertChapterToHtml: ((chapter: Chapter, config: ConvertConfig,
                                            readerStorage: ReaderStorageInterface, paragraphConfig: ParagraphConfig) -> ChapterSetting) = { _, _, _, _ -> TODO() }
        internal var chapterTypeSetting: ((chapter: Chapter, setting: ChapterSetting,
                                           readerStorage: ReaderStorageInterface, paragraphConfig: ParagraphConfig, bookLanguage: String?) -> Observable<Int>) = { _, _, _, _, _ -> Observable.empty() }
        internal var contentSearch: ((bookId: String, keyword: String, maxSearchIdx: Int, count: Int) -> Observable<ContentSearchResultListInterface>) = { _, _, _, _ -> Observable.empty() }

        internal var translateModeChange: ((bookId: String, open: Boolean, trial: Boolean) -> Unit) = { _, _, _ -> }


        /**
         * Same pattern for the bit with value 32 (1 shl 5), matched by bookId; isBookFinishReading
         * reads the same bit.
         */
        private val sqlSetBookFinishReading = "UPDATE Book SET intergrateAttr = intergrateAttr | ${1 shl 5} WHERE bookId=?"
        private val sqlClearBookFinishReading = "UPDATE Book SET intergrateAttr = intergrateAttr &~ ${1 shl 5} WHERE bookId=?"
        private const val sqlSetBookSoldOut = "UPDATE Book SET soldout = ?  WHERE bookId = ?"
        private const val sqlSelectIntergrateAttr = "SELECT intergrateAttr FROM Book WHERE bookId=?"

        /**
         * Loads one BookExtra row by bookId; getBookExtraWithKol then reads the kolAuthors column
         * from it.
         */
        private val sqlQueryBookExtraWithKolAuthor: String = " SELECT " + BookExtra.getAllQueryFields() +
                " FROM BookExtra WHERE BookExtra.bookId = ? "
        internal var edgeClickTurnPage: () -> Boolean = { false }
        internal var canForceTransformPdf: (bookId: String) -> Boolean = { false }
        internal var transformingEpub: (bookId: String) -> Unit = {}
        internal var canBookFreeReading: (book: Book, bookExtra: BookExtra?) -> Boolean = { _, _ -> false }

        /**
         * Lecture rows for one book and user, ordered by idx; returned as an open cursor by
         * getLectureListCursor.
         */
        private val sqlGetLectureList: String = "SELECT " + PayLecture.getAllQueryFields() +
                " FROM PayLecture WHERE PayLecture.bookId = ? " +
                " AND PayLecture.userVid = ? " +
                " ORDER BY PayLecture.idx"
    }

    override fun getBook(bookId: String): Book? {
        // Maps the string bookId to the integer cache key, so all lookups by bookId go through the
        // Book cache.
        return getBookById(Book.generateId(bookId))
    }

    override fun getBookById(id: Int): Book? {
        return Cache.of(Book::class.java).get(id) as Book?
    }

    override fun getBookChapterUnderLines(bookId: String, chapterUid: Int): List<RangedUnderLine> {
        val book = getBook(bookId)
        // With no local book, underline ranges are parsed as if no translation is shown.
        val mode: TranslateMode = book?.let { ServiceHolder.showingTranslateMode(it) }
                ?: TranslateMode.NONE_TRANSLATE

        val chapter: KVChapter = KVChapter(bookId, chapterUid)
        val underLines = chapter.underLines.map { underLine ->
            RangedUnderLine().apply {
                range = underLine.range
                simplifiedRange = underLine.simplifiedRange
                traditionalRange = underLine.traditionalRange
                // Traditional-script mode reads the range matching that script; any other mode
                // parses the default range.
                if (mode.isTraditionTranslate) {
                    parseTranslateRange(mode)
                } else {
                    parseRange()
                }
                // An underline whose range cannot be parsed becomes a null entry; score and counts
                // are copied only for usable ranges.
                if (this.rangeStart == -1 || this.rangeEnd == -1) {
                    return@map null
                } else {
                    this.type = underLine.type
                    this.count = underLine.count
                    this.score = underLine.score
                    return@map this
                }
            }
        }

        // The null entries stay in (see above); the list is handed on under the interface's type.
        @Suppress("UNCHECKED_CAST")
        return underLines as List<RangedUnderLine>
    }

    override fun getBookCurrentVersion(bookId: String): Int {
        return getBookInfoFromDB(bookId).let { bookInfo ->
            getBookCurrentVersion(bookInfo)
        }
    }

    /**
     * A non-blank version stored with the book content takes precedence over the version in the
     * Book row; a null book gives 0. A stored value that is not a number makes toInt throw.
     */
    override fun getBookCurrentVersion(book: Book?): Int {
        if (book == null) return 0

        val version = ServiceHolder.bookStorage.getVersion(book.bookId)
        if (version.isNullOrBlank()) {
            return book.version
        }

        return version.toInt()
    }

    override fun getBookExtra(bookId: String): BookExtra? {
        return Cache.of(BookExtra::class.java).get(BookExtra.generateId(bookId)) as BookExtra?
    }

    override fun getBookExtra(bookIds: List<String>): MutableList<BookExtra> {
        // Builds the IN list from the ids in one query; no matching rows gives an empty list.
        val sql = "SELECT * FROM BookExtra WHERE bookId IN " + SqliteUtil.getInClause(bookIds)
        val bookExtras: MutableList<BookExtra> = ArrayList()
        readableDatabase.rawQuery(sql, CalvaZaKotlinService.EMPTY_STRING_ARRAY)?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val bookExtra = BookExtra()
                    bookExtra.convertFrom(cursor)
                    bookExtras.add(bookExtra)
                } while (cursor.moveToNext())
            }
        }
        return bookExtras
    }

    override fun getBookFootInfo(bookId: String): Observable<BookFoot> {
        // Each footer received is cached in BookExtra, creating a record if the book has none yet;
        // the footer is emitted unchanged.
        return getBookFoot(bookId).doOnNext { bookFootInfo ->
            getBookExtra(bookId).let { bookExtra ->
                var theBookExtra = bookExtra
                if (theBookExtra == null) {
                    theBookExtra = BookExtra()
                    theBookExtra.bookId = bookId
                }
                theBookExtra.bookfoot = bookFootInfo
                saveBookExtra(theBookExtra)
            }
        }
    }

    override fun getBookInfo(bookId: String): Observable<Book> {
        // Uses the cached or stored book when present and only asks the network on a miss.
        return getLocalBookInfo(bookId).flatMap { book ->
            if (book != null)
                return@flatMap Observable.just(book)
            else
                return@flatMap getNetworkBookInfo(bookId)
        }
    }


    /**
     * Sold-out books are logged and still returned.
     */
    override fun getBookInfoFromDB(bookId: String): Book? {
        val book: Book? = getBook(bookId)
        if (book?.isSoldOut() == true) {
            WRLog.log(Log.DEBUG, TAG, "getBookInfoFromDB book soldout:${book?.bookStatus},${book?.soldout},${book?.payType}")
        }
        return book

    }

    override fun getBookPayTime(bookId: String): Observable<BookExtra> {
        return Observable.just(getBookExtra(bookId)).flatMap { baseExtra: BookExtra? ->
            val needPayTime: Boolean = baseExtra?.time?.time == 0L
            if (needPayTime) {
                getBooksPayTime(bookId).flatMap { bookPayTimeList ->
                    bookPayTimeList.handleResponse(writableDatabase)
                    Observable.just(getBookExtra(bookId))
                }
            } else Observable.just(baseExtra)
        }
    }

    override fun getBookRemainTime(bookId: String, chapterUid: Int, chapterPercent: Int, scene: Int): Observable<JSONObject> {
        return bookRemainTime(bookId, chapterUid, chapterPercent, scene)
    }

    override fun getBookUpdate(bookIds: Iterable<String>, chapterIdx: Iterable<Int>, synckeys: Iterable<Long>): Observable<BookUpdateList> {
        return GetBookUpdate(bookIds, chapterIdx, synckeys)
    }

    override fun getBooks(bookIds: List<String>): MutableList<Book> {
        return Cache.of(Book::class.java).list(bookIds.map { Book.generateId(it) }, ArrayList())
    }

    fun getEnBookTranslateRes(bookId: String,
                              status: List<EnBookTranslateRes.EnBookTranslateStatus>,
                              reference: EnReference,
                              freeTrial: Int): Observable<EnBookTranslateRes> {
        return EnReadBook(bookId, status, reference, freeTrial)
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    override fun getLectureListCursor(bookId: String, userVid: String): Cursor {
        return readableDatabase.rawQuery(sqlGetLectureList,
                arrayOf(bookId, userVid))
    }

    override fun getLocalBookInfo(bookId: String): Observable<Book> {
        return Cache.of(Book::class.java).async(Book.generateId(bookId))
    }

    override fun getMyReadingData(bookId: String, fromNetwork: Boolean, fromPdf: Boolean): Observable<BookExtra> {
        // Syncs progress only when connected and asked to; the sync result itself is discarded.
        // Both paths emit the stored extra, or a new unsaved one holding just the bookId.
        if (NetworkUtil.isNetworkConnected() && fromNetwork) {
            return ServiceHolder.reportService().syncProgressAndReadingData(bookId, fromPdf)
                    .map { progressResult: ProgressResult? ->
                        var bookExtra: BookExtra? = getBookExtra(bookId)
                        if (bookExtra == null) {
                            bookExtra = BookExtra()
                            bookExtra.bookId = bookId
                        }
                        bookExtra
                    }
        }
        return rx.Observable.fromCallable {
            var bookExtra: BookExtra? = getBookExtra(bookId)
            if (bookExtra == null) {
                bookExtra = BookExtra()
                bookExtra.bookId = bookId
            }
            bookExtra
        }
    }

    override fun getNetworkBookInfo(vararg bookIds: String): Observable<Book> {
        // Throws IllegalArgumentException when called with no ids. Several ids use the batch
        // request and are flattened into one book per emission.
        Preconditions.checkArgument(bookIds.isNotEmpty(), "specific 1 bookId at least")
        val observable: Observable<BookPromote> = if (bookIds.size > 1) {
            GetBookInfos(Lists.newArrayList(*bookIds)).flatMap { result ->
                Observable.from(result.data)
            }
        } else {
            GetBookInfo(bookIds[0])
        }

        return observable.compose(handleBookPromote())
    }

    override fun getNetworkBookInfoWithExtra(bookId: String, source: String?): Observable<Book> {
        // A null or empty source uses the request without a source argument.
        val obs: Observable<BookPromote> = if (source.isNullOrEmpty()) {
            GetBookInfo(bookId, 1)
        } else {
            GetBookInfo(bookId, 1, source)
        }
        return obs.compose(handleBookPromote())
    }

    private fun handleBookPromote(): Observable.Transformer<BookPromote, Book> {
        // Books still in the article-creating status are dropped entirely. A null promote, or one
        // with neither author nor intro, is passed on as null without saving anything.
        return Observable.Transformer { observable ->
            observable.filter { bookPromote ->
                bookPromote == null || bookPromote.bookStatus != ServiceHolder.bookHelper.BOOK_STATUS_ARTICLE_CREATING
            }.map<Book> { bookPromote ->
                if (bookPromote == null) return@map null
                // Responses without author and intro carry no usable book info
                if (bookPromote.author == null && bookPromote.intro == null) {
                    null
                } else {
                    // Called before the row is overwritten by saveBookInfo.
                    logBookStatusChange(bookPromote)
                    saveBookInfo(bookPromote)
                    saveBookExtra(bookPromote, bookPromote)
                    val promote: Promote? = bookPromote.promote
                    // With a bookId, the promote record is stored under that bookId or, when the
                    // reply has none, any stored promote for the book is deleted.
                    if (!bookPromote.bookId.isNullOrEmpty()) {
                        if (promote != null) {
                            promote.bookId = bookPromote.bookId
                            promote.updateOrReplace(writableDatabase)
                        } else {
                            ServiceHolder.giftService().deletePromoteByBookId(bookPromote.bookId)
                        }
                    }
                    bookPromote
                }
            }
        }
    }

    override val onlyReadConfig: ReadConfigInterface
        get() = ReadConfig().apply {
            forceLoading = false
            needShowQuickJump = false
            needUpdateShelfTime = false
            isOnlyRead = true
            addVirtualPage = false
            needReportProgress = false
            needShowReadProgressAlarm = false
            jumpChapterAfterPaid = false
            supportBuyWin = false
            allowTts = false
            canDragBack = false
            addChapterBlank = false
            canTouchReview = false
            drawReview = false
            drawQuote = true
            showBackGround = true
        }

    override fun getPromoteBookList(bookId: String, count: Int,
                                    sessionId: String): Observable<InterestBookListInterface> {
        // Wraps the server interest result in a list object for the caller.
        return interest(bookId, count, 1, 1, sessionId)
                .map { result -> InterestBookList(result) }
    }

    override fun getShareFinishedBookInfo(bookId: String, finishedBookCount: Int,
                                          finishedBookIndex: Int, finishedDate: Int,
                                          noteCount: Int, readingBookIndex: Int,
                                          readingDetail: Int): Observable<ShareProgressData> {
        return GetShareFinishedBookInfo(bookId, finishedBookCount, finishedBookIndex, finishedDate,
                noteCount, readingBookIndex, readingDetail)
    }

    override fun getShareQRCode(qrCode: Int, appid: String, scene: String, page: String, width: Int): Observable<Response<ResponseBody>> {
        return GetShareQRCode(qrCode, appid, scene, page, width)
    }

    /**
     * Replays only review-visibility requests, in the background with errors swallowed; errorCount
     * is not used. A failed replay leaves the stored request for a later call.
     */
    override fun handleOffline(request: BaseRequestArgs, errorCount: Int) {
        if (request is BookShowReviewRequest) {
            val observable = doBookShowReview(request).subscribeOn(WRSchedulers.background())
            observable.onErrorResumeNext {
                Observable.empty()
            }.subscribe()
        }
    }

    override fun isBookFinishReading(bookId: String): Boolean {
        val db = readableDatabase
        // Reads the bit with value 32 from intergrateAttr; a missing book row gives false.
        db.rawQuery(sqlSelectIntergrateAttr, arrayOf(bookId)).use { cursor ->
            if (cursor?.moveToFirst() == true) {
                val value = cursor.getInt(0)
                return (value and (1 shl 5)) > 0
            }
        }
        return false
    }

    override fun listBooks(bookIds: List<String>): Observable<MutableList<Book>> {
        // The id conversion is a lazy view created by Guava's Lists.transform.
        return Cache.of(Book::class.java).asyncList(Lists.transform(bookIds) { key ->
            Book.generateId(key)
        })

    }

    override fun loadAuthorFlyleaf(book: Book): Observable<Book> {
        TODO("Not yet implemented")
    }

    override fun loadAuthorReview(bookId: String): Observable<Book> {
        // Only books marked as having an author review but not yet confirmed are synced. After the
        // sync the book is confirmed if the KOL review list has entries or the extra lists KOL
        // authors, and it is saved either way.
        return getBookInfo(bookId).filter { book ->
            WRLog.log(Log.INFO, TAG, "bookId $bookId hasAuthorReview:${book.hasAuthorReview} realHasAuthorReview:${book.realHasAuthorReview}")
            book.hasAuthorReview
        }.filter { book ->
            !book.realHasAuthorReview
        }.flatMap { book ->
            ServiceHolder.kolReviewService().syncKOLReviews(bookId).map { result: ReviewListResult? ->
                if (WRKotlinService.of(ListInfoService::class.java).getListInfo(KOLReviewListInfo(bookId)).totalCount > 0) {
                    book.realHasAuthorReview = true
                } else {
                    getBookExtraWithKol((bookId))?.let { bookExtra ->
                        if (bookExtra?.kolAuthors != null && bookExtra.kolAuthors.size > 0) {
                            book.realHasAuthorReview = true
                        }
                    }
                }
                book.updateOrReplace(writableDatabase)
                book
            }
        }
    }

    private fun getBookExtraWithKol(bookId: String): BookExtra? {
        val db: SQLiteDatabase = readableDatabase
        db.rawQuery(sqlQueryBookExtraWithKolAuthor, arrayOf(bookId)).use { cursor ->
            if (cursor?.moveToFirst() == true) {
                val bookExtra = BookExtra()
                bookExtra.convertFrom(cursor)
                // Column names in the query come back with the dot replaced by an underscore, so
                // the lookup uses BookExtra_kolAuthors.
                val kolAuthorsStr = "BookExtra.kolAuthors".replace('.', '_')
                val index = cursor.getColumnIndex(kolAuthorsStr)
                if (index > -1) {
                    val kolAuthors = cursor.getString(index)

                    // Splits the comma-separated user ids, parses each as an integer and loads the
                    // users from the cache; a part that is not a number makes parseInt throw.
                    bookExtra.kolAuthors = Cache.of(User::class.java).list(
                            Iterables.transform(Splitter.on(',').split(kolAuthors)) {
                                Integer.parseInt(it)
                            }.toList(), LinkedList()) as MutableList<User>
                    return bookExtra
                }
            }
        }
        // Null when the row or the kolAuthors column is missing.
        return null
    }

    override fun loadBookInfo(bookId: String): Observable<ObservableResult<Book>> {
        // Wraps the network fetch so the caller gets a result object.
        return ObservableWrapper.wrapNetworkResult(getNetworkBookInfo(bookId))
    }

    override fun loadBookInfoWithGift(book: Book): Observable<Book> {
        val bookId = book.bookId
        // Local books are returned as they are. Other books are fetched with the source "reading",
        // shared by bookId, and merged with the database copy through cloneFrom before being
        // emitted.
        return if (BookHelper.isLocalBook(bookId)) {
            Observable.just(book)
        } else {
            getNetworkBookInfoWithExtra(bookId, "reading")
                    .compose(TransformerShareTo("bookInfo", bookId))
                    .doOnNext { fromServer ->
                        val bookInDB: Book? = getBook(bookId)
                        fromServer.cloneFrom(bookInDB)
                    }
        }
    }

    override fun reTypeSetting(chapter: Chapter?, book: Book?,
                               storage: ReaderStorageInterface?,
                               config: ReadConfigInterface?): Observable<Int> {
        // A null storage falls back to the shared bookStorage and a null config to a default
        // ReadConfig.
        val realReaderStorage = storage ?: ServiceHolder.bookStorage
        val theReadConfig = config ?: ReadConfig()
        if (chapter == null) {
            // Both guard failures arrive as stream errors instead of thrown exceptions.
            return rx.Observable.error(NullPointerException("chapter is null"))
        }

        val bookId = chapter.bookId

        val chapterId = chapter.id
        if (bookId.isNullOrBlank()) {
            return rx.Observable.error(NullPointerException("chapter id is null"))
        }
        val chapterUid = chapter.chapterUid
        val pageWidth = realReaderStorage.setting.pageWidth

        val convertConfig = ConvertConfig(bookId)
        // Only books in article status are converted as articles.
        convertConfig.isArticle = book != null && book.bookStatus == BookHelper.BOOK_STATUS_ARTICLE
        val paragraphConfig = ParagraphConfig.generateConfig(theReadConfig, book)

        // Recorded when the call is made; takeWhile below compares it with the orientation current
        // at each emission.
        val startOrientation = ModuleContext.app.context.resources.configuration.orientation

        // Reset after conversion so the second log shows typesetting time alone.
        var lastTime = System.currentTimeMillis()
        // Converts the chapter to HTML, then typesets it through the injected slots on the
        // typesetting scheduler. The share key includes bookId, chapterUid, page size and
        // translate mode, so a request with any of these different gets its own stream.
        return rx.Observable.fromCallable {
            covertChapterToHtml(chapter, convertConfig, realReaderStorage, paragraphConfig)
        }.doOnNext {
            WRLog.log(Log.INFO, TAG, "convertChapter ${paragraphConfig.translateMode.name} bookId:${book?.bookId} chapterUid:${chapter.chapterUid} cost time ${System.currentTimeMillis() - lastTime} ms")
            lastTime = System.currentTimeMillis()
        }.flatMap { setting ->
            chapterTypeSetting(chapter, setting, realReaderStorage, paragraphConfig, book?.language)
        }.doOnNext {
            WRLog.log(Log.INFO, TAG, "reTypeSetting bookId:${book?.bookId} chapterUid:${chapter.chapterUid} cost time ${System.currentTimeMillis() - lastTime} ms")
        }.subscribeOn(WRSchedulers.typesetting())
                .compose(TransformerShareTo("reTypeSetting",
                        "bookId:$bookId chapterUid:$chapterUid ${realReaderStorage.setting.pageWidth} " + "${realReaderStorage.setting.pageHeight} ${paragraphConfig.translateMode.name}"))
                .takeWhile {
                    // If the device orientation has changed since the call, the stream completes
                    // instead of emitting a page count for the old layout.
                    ModuleContext.app.context.resources.configuration.orientation == startOrientation
                }
    }

    override fun saveBook(book: Book) {
        // Runs on the calling thread; saveBookAsync moves this to the background and drops errors.
        book.updateOrReplace(writableDatabase)
    }

    override fun saveBookAsync(book: Book) {
        rx.Observable.fromCallable { saveBook(book) }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }.subscribe()
    }

    override fun saveBookExtra(book: Book?, bookPromote: BookPromote) {
        // Builds a fresh BookExtra holding only the fields the promote defines: UNDEFINE counts
        // and null fields are not copied. A null book writes nothing.
        book?.let {
            BookExtra().let { bookExtra ->
                bookExtra.bookId = book.bookId
                if (bookPromote.subscribeSeq != bookPromote.UNDEFINE) {
                    bookExtra.seq = bookPromote.subscribeSeq
                }
                if (bookPromote.subscribeCount != bookPromote.UNDEFINE) {
                    bookExtra.subscribeCount = bookPromote.subscribeCount
                }
                if (bookPromote.newRatingDetail != null) {
                    bookExtra.ratingDetail = bookPromote.newRatingDetail
                }
                if (bookPromote.rankList != null) {
                    bookExtra.ranklist = bookPromote.rankList
                }
                if (bookPromote.authorSeg != null) {
                    bookExtra.authorSeg = bookPromote.authorSeg
                }
                if (bookPromote.markedStatus != null) {
                    bookExtra.markedStatus = bookPromote.markedStatus ?: 0
                }
                if (bookPromote.showPdf2Epub != null) {
                    bookExtra.showPdf2Epub = bookPromote.showPdf2Epub ?: false
                }
                // A hideReview of 0 leaves hideStatus unset. Otherwise a pending offline review
                // request with a different status wins over the server value. Example: the user
                // hid reviews while offline and the server still reports them shown, so the local
                // hidden status is kept until the request is sent.
                if (bookPromote.hideReview != 0) {
                    val request = OfflineRequests.getRequest(
                            BookShowReviewRequest.generateId(mutableListOf<String>(it.bookId)),
                            BookShowReviewRequest::class.java)
                    if (request != null && request.hideStatus != bookPromote.hideReview) {
                        // keep the status of the pending offline request
                    } else {
                        bookExtra.hideStatus = bookPromote.hideReview
                    }
                }
                bookExtra.updateOrReplaceAll(writableDatabase)
                ServiceHolder.userHelper.mandarinDomain(bookExtra, it)
            }
        }
    }

    override fun saveBookExtra(bookExtra: BookExtra?) {
        // A null extra or a blank bookId writes nothing.
        if (bookExtra != null && !bookExtra.bookId.isNullOrBlank()) {
            bookExtra.updateOrReplaceAll(writableDatabase)
        }
    }

    override fun saveBookExtraAsync(bookExtra: BookExtra?) {
        Observable.fromCallable { saveBookExtra(bookExtra) }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    override fun saveBookInfo(book: Book?) {
        book?.updateOrReplaceAll(writableDatabase)
    }

    /**
     * Reads the book and saves it back on the background scheduler; a book that is not in the
     * database is skipped.
     */
    override fun saveBookReadRecord(bookId: String) {
        rx.Observable.fromCallable(object : Callable<Unit> {
            override fun call() {
                getBookInfoFromDB(bookId)?.let { saveBook(it) }
            }
        })
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(rx.Observable.empty()).subscribe()
    }

    /**
     * The title and review id are only logged; the saved change is the finish-reading bit.
     */
    override fun saveMpBookReadRecord(bookId: String, mpTitle: String, reviewId: String, finishReading: Boolean) {
        rx.Observable.fromCallable(object : Callable<Unit> {
            override fun call() {
                WRLog.log(Log.INFO, TAG, "saveMpBookReadRecord bookId:$bookId reviewId:$reviewId title:$mpTitle")
                updateBookFinishReading(bookId, finishReading)
            }
        }).subscribeOn(
                WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    override fun syncBookChapterUnderLines(bookId: String, chapterUid: Int): rx.Observable<Boolean> {
        // Reads the chapter's key-value record on subscription. The mode shown for the book
        // decides which stored synckey is compared and updated.
        return rx.Observable.fromCallable {
            KVChapter(bookId, chapterUid)
        }.flatMap { chapter: KVChapter ->
            val mode: TranslateMode = getBook(bookId)?.let { ServiceHolder.showingTranslateMode(it) }
                    ?: TranslateMode.NONE_TRANSLATE

            val originSynckey = if (mode.isTraditionTranslate) {
                chapter.underlineTranslateSynckey
            } else {
                chapter.underLineSynckey
            }
            val observable = BookUnderlines(bookId, chapterUid, chapter.underLineSynckey)
                    .map { bookUnderline ->
                        WRLog.log(Log.INFO, TAG, "syncBookUnderLines bookId:${bookId}" +
                                " chapterUid:${chapterUid} localSynckey:${chapter.underLineSynckey} server:${bookUnderline.synckey}" +
                                " size:${bookUnderline.underlines.size}")
                        // Underlines are replaced and the record saved only when the server
                        // synckey differs from the stored one; the stream emits whether anything
                        // changed. Any error is logged and becomes false.
                        if (bookUnderline.synckey != originSynckey) {
                            chapter.underLines = bookUnderline.underlines.toMutableList()
                            if (mode.isTraditionTranslate) {
                                chapter.underlineTranslateSynckey = bookUnderline.synckey
                            } else {
                                chapter.underLineSynckey = bookUnderline.synckey
                            }
                            chapter.update()
                            true
                        } else false
                    }

            observable
        }.onErrorResumeNext {
            WRLog.log(Log.ERROR, TAG, "syncBookUnderLines bookId:$bookId chapterUid:$chapterUid failed", it)
            rx.Observable.just(false)
        }
    }

    override fun syncReaderTips(bookId: String, from: String): Observable<ReaderTips> {
        // Stores the tips into BookExtra only when the bookId is non-empty and at least one field
        // was present. canFreeRead is true only when its value is 1.
        return getReaderTips(bookId, from).doOnNext { tips ->
            if (bookId.isNotEmpty()) {
                val bookExtra = BookExtra()
                if (tips.canFreeRead != null) {
                    bookExtra.canFreeRead = tips.canFreeRead!!.toInt() == 1
                }
                if (tips.payingType != null) {
                    bookExtra.payingType = tips.payingType!!.toInt()
                }
                if (bookExtra.cardinality() != 0) {
                    bookExtra.bookId = bookId
                    bookExtra.updateOrReplace(writableDatabase)
                }
            }
        }
    }

    override fun transToTranslateMode(book: Book, open: Boolean, translateMode: TranslateMode, trial: Boolean): Boolean {
        // Foreign translation switches translateStatus between open and close on every epub entry.
        // Traditional translation switches cht2sStatus: opening moves traditional to simplified,
        // closing moves simplified to traditional. Entries already in the requested state are
        // skipped.
        val otherTypeJsonArray = JSON.parseArray(book.otherType, JSONObject::class.java)
        WRLog.log(Log.INFO, TAG, "transToTranslateMode: ${book.bookId} $open $trial ${translateMode.name}")

        var changeStatus = false
        if (translateMode.isForeignTranslate) {
            open.foreignTranslateStatus
            for (i in otherTypeJsonArray) {
                if (i.getString("type") == "epub") {
                    if (!open && i.getString("translateStatus") == "open") {
                        i.put("translateStatus", "close")
                    } else if (open && i.getString("translateStatus") == "close") {
                        i.put("translateStatus", "open")
                    } else {
                        continue
                    }
                    changeStatus = true
                }
            }
        } else if (translateMode.isTraditionTranslate) {
            open.traditionalTranslateStatue
            for (i in otherTypeJsonArray) {
                if (i.getString("type") == "epub") {
                    if (!open && i.getString("cht2sStatus") == "simplified") {
                        i.put("cht2sStatus", "traditional")
                    } else if (open && i.getString("cht2sStatus") == "traditional") {
                        i.put("cht2sStatus", "simplified")
                    } else {
                        continue
                    }
                    changeStatus = true
                }
            }
        }

        // Only when an entry changed: the new otherType is saved through a partial Book holding
        // just bookId and otherType, the change hook runs, and the server is told in the
        // background. Example: opening foreign translation sends (epubTranslate, epubTranslate),
        // closing it sends (epub, epubTranslate). The return value tells whether anything changed.
        if (changeStatus) {
            book.otherType = JSON.toJSONString(otherTypeJsonArray)
            val updateBook = Book()
            updateBook.bookId = book.bookId
            updateBook.otherType = book.otherType
            saveBookAsync(updateBook)
            val pair: Pair<String, String> = if (translateMode.isForeignTranslate) {
                Pair(if (open) BOOK_OTHER_TYPE_EPUB_TRANSLATE else BOOK_OTHER_TYPE_EPUB, BOOK_OTHER_TYPE_EPUB_TRANSLATE)
            } else {
                Pair(if (open) BOOK_TRADITION_STATUS_SIMPLIFIED else BOOK_TRADITION_STATUS_TRADITION, BOOK_OTHER_TYPE_TRADITION_TRANSLATE)
            }
            val orignalFormat = pair.first
            val format = pair.second
            translateModeChange(book.bookId ?: "", open, trial)
            transPdfEpub(book.bookId, orignalFormat, format).subscribeOn(WRSchedulers.background()).onErrorResumeNext {
                Observable.empty()
            }.subscribe()
        }
        return changeStatus
    }

    fun transToEpubModeFromPdfMode(context: Context, book: Book, page: Int,
                                   time: Int = 0): Observable<BookTransRecord?>? {
        // Attempt counter; at TRANS_NOTIFY_CNT the poll gives up and emits null.
        if (time >= TRANS_NOTIFY_CNT) {
            return Observable.just(null)
        }
        // Finds the epub entry in otherType and keeps the whole array so it can be changed later;
        // books without such an entry, or without a bookId, emit null.
        return Observable.fromCallable<Pair<JSONObject?, List<JSONObject>?>> {
            val otherTypeJsonArray = JSON.parseArray(book.otherType, JSONObject::class.java)
            Pair(otherTypeJsonArray.find { jsonObject ->
                jsonObject.getString("type") == BOOK_OTHER_TYPE_EPUB
            }, otherTypeJsonArray)
        }.flatMap { pair ->
            val otherJson: JSONObject? = pair.first
            val otherTypeJsonArray = pair.second
            val bookId: String? = book.bookId
            if (otherJson != null && !bookId.isNullOrEmpty()) {
                // Sends page + 1 and asks the server to report the conversion state; a request
                // error counts as no status.
                transPdfEpub(bookId, BOOK_OTHER_TYPE_EPUB, page + 1, pollPdf2Epub = 1)
                        .onErrorResumeNext(Observable.just(null))
                        .flatMap { status: BookTransRecord? ->
                            if (BOOK_PDF_TO_EPUB_STATUS_SUCC == status?.transStatus) {
                                if (otherTypeJsonArray != null) {
                                    for (i in otherTypeJsonArray) {
                                        if (i.getString("type") == BOOK_OTHER_TYPE_EPUB) {
                                            i.put("showType", true)
                                        }
                                    }
                                    book.otherType = JSON.toJSONString(otherTypeJsonArray)
                                    val updateBook: Book = Book().apply {
                                        this.bookId = book.bookId
                                        this.otherType = book.otherType
                                    }
                                    saveBook(updateBook)
                                }
                                return@flatMap Observable.just(status)
                            } else {
                                // While converting, the transformingEpub slot is told. Any state
                                // other than success, including fail or no status, waits 15
                                // seconds and calls again with time + 1.
                                if (BOOK_PDF_TO_EPUB_STATUS_TRANSING == status?.transStatus) {
                                    transformingEpub.invoke(bookId)
                                }
                                return@flatMap Observable.timer(TRANS_NOTIFY_PERIOD_IN_SECOND, TimeUnit.SECONDS).flatMap {
                                    transToEpubModeFromPdfMode(context, book, page, time + 1)
                                }
                            }
                        }
            } else Observable.just(null)
        }
    }

    fun transToPdfMode(context: Context, book: Book, chapterUid: Int, chapterOffset: Int): Observable<BookTransRecord?>? {
        return Observable.fromCallable<Pair<JSONObject?, List<JSONObject>?>> {
            val otherTypeJsonArray = JSON.parseArray(book.otherType, JSONObject::class.java)
            Pair(otherTypeJsonArray.find { jsonObject ->
                jsonObject.getString("type") == BOOK_OTHER_TYPE_EPUB
            }, otherTypeJsonArray)
        }.flatMap { pair ->
            val otherJson: JSONObject? = pair.first
            val otherTypeJsonArray = pair.second
            val bookId: String = book.bookId ?: ""
            if (otherJson != null && bookId.isNotEmpty()) {
                // Errors from the request are turned into a null record only when
                // canForceTransformPdf allows it; otherwise they reach the caller.
                val transRecordTask = transPdfEpub(bookId, BOOK_OTHER_TYPE_PDF, chapterUid, chapterOffset)
                        .run {
                            if (canForceTransformPdf.invoke(bookId)) {
                                onErrorResumeNext(Observable.just(null))
                            } else this
                        }
                // Each emitted record, including the null one from a swallowed error, hides the
                // epub entries (showType false) and saves the partial book.
                transRecordTask.doOnNext {
                    if (otherTypeJsonArray != null) {
                        for (i in otherTypeJsonArray) {
                            if (i.getString("type") == BOOK_OTHER_TYPE_EPUB) {
                                i.put("showType", false)
                            }
                        }
                        book.otherType = JSON.toJSONString(otherTypeJsonArray)
                        val updateBook: Book = Book().apply {
                            this.bookId = book.bookId
                            this.otherType = book.otherType
                        }
                        saveBook(updateBook)
                    }
                }
            } else Observable.just(null)
        }
    }

    override fun updateBookFinishReading(bookId: String, isFinished: Boolean) {
        // Sets or clears the finish-reading bit directly in SQL, on the calling thread.
        writableDatabase.execSQL(if (isFinished) {
            sqlSetBookFinishReading
        } else {
            sqlClearBookFinishReading
        }, arrayOf(bookId))
    }

    override fun updateBookHasNewReviews(id: Int, hasNewReviews: Boolean) {
        // Runs in the background with errors dropped; the integer id is passed as a string
        // argument.
        Observable.fromCallable {
            writableDatabase.execSQL(
                    if (hasNewReviews) sqlSetBookHasNewReviews else sqlClearBookHasNewReviews, arrayOf(id.toString()))
        }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }.subscribe()
    }

    override fun updateBookOfflineStatus(bookId: String, type: Int, offlineStatus: Int) {
        val book: Book? = getBook(bookId)
        book?.let { updateBookOfflineStatus(it, type, offlineStatus) }
    }

    private fun updateBookOfflineStatus(book: Book, type: Int, offlineStatus: Int) {
        // Only type 1 changes offlineStatus; the book is saved again for any type.
        if (type == 1) {
            book.offlineStatus = offlineStatus
        }
        book.updateOrReplace(writableDatabase)
    }

    override fun updateBookSoldOut(bookId: String, soldOut: Int) {
        // Writes only the soldout column; other Book fields and the cache object are not touched
        // here.
        writableDatabase.execSQL(sqlSetBookSoldOut, arrayOf<Any>(soldOut, bookId))
    }

    override fun updateBookSubscribeIdx(book: Book, idx: Int) {
        // Writes a BookExtra that carries only bookId and seq.
        val bookExtra = BookExtra()
        bookExtra.bookId = book.bookId
        bookExtra.seq = idx
        bookExtra.updateOrReplace(writableDatabase)
    }

}

/**
 * Returns the BookService instance registered with WRKotlinService.
 */
fun bookService(): BookService = WRKotlinService.of(BookService::class.java)

/**
 * Maps a switch state to the translateStatus value used in otherType: true gives "open", false
 * gives "close".
 */
val Boolean.foreignTranslateStatus: String
    get() {
        return if (this)
            "open"
        else
            "close"
    }

/**
 * true gives "simplified" and false gives "traditional", the same mapping transToTranslateMode
 * applies to cht2sStatus.
 */
val Boolean.traditionalTranslateStatue: String
    get() = if (this)
        "simplified"
    else
        "traditional"
