/*
 * Keeps each book's chapter list in the local Chapter and BookChapterInfo tables in step with the
 * server, and answers chapter queries from those tables and the object Cache. A sync starts in
 * loadBookChapterList, syncBookChapterList or syncBooksChapters, which read the stored synckey
 * and, for chapter-priced books, the paid count and unpaid total. loadBooksChapters then picks the
 * matching BaseChapterService call and hands the response to loadBooksChaptersResult. That step
 * saves each book's chapters, paid flags and prices, mirrors the list into ReaderSQLiteStorage
 * through syncChapterList, and notifies chapter and shelf watchers. On the next sync, the stored
 * synckey, maxChapterIdx and format decide whether a response is skipped, merged or wipes the
 * book.
 */
package com.tencent.calvaza.chapterservice.model

import com.tencent.calvaza.network.WRKotlinService
import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import android.util.SparseArray
import com.google.common.base.Joiner
import com.google.common.collect.Collections2
import com.google.common.collect.Lists
import com.google.common.primitives.Ints
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.isArticleBook
import com.tencent.calvaza.book.isBuyUnitChapters
import com.tencent.calvaza.book.isComic
import com.tencent.calvaza.book.isKBArticleBook
import com.tencent.calvaza.book.isMPArticleBook
import com.tencent.calvaza.book.isTrailPaperBook
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.chapter.domain.ChapterListInterface
import com.tencent.calvaza.chapter.domain.ChapterPrice
import com.tencent.calvaza.chapter.domain.LoadingProgress
import com.tencent.calvaza.chapter.domain.PreloadState
import com.tencent.calvaza.chapter.model.ChapterServiceInterface
import com.tencent.calvaza.commonwatcher.BookChapterUpdateWatcher
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookChapterInfo
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.storage.BookType
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.storage.ReaderStorages
import com.tencent.calvaza.util.WRLog
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import jodd.util.collection.SortedArrayList
import moai.core.utilities.Maths
import moai.core.watcher.Watchers
import moai.io.Hashes
import moai.rx.OperatorNonNull
import moai.rx.TransformerShareTo
import moai.rx.TransformerZipResult
import moai.storage.Cache
import rx.Observable
import rx.functions.Func3

/**
 * Looks up the ChapterService instance through WRKotlinService.of, the same lookup this class uses
 * inside its Rx callbacks.
 */
fun chapterService(): ChapterService = WRKotlinService.of(ChapterService::class.java)

/**
 * Remote calls such as GetChapterInfos are forwarded to impl through Kotlin interface delegation;
 * everything else here works on local storage.
 */
class ChapterService(impl: BaseChapterService) : CalvaZaKotlinService(), BaseChapterService by impl, ChapterServiceInterface {

    // A zero synckey makes the single-book sync paths send 0, leave out the paid-count and price
    // fields, and bypass the unchanged-list shortcut in saveChapterList. Does nothing when no
    // BookChapterInfo is cached for the book.
    public override fun clearChapterInfoSynckey(bookId: String) {
        val bookChapterInfo = getBookChapterInfo(bookId)
        if (bookChapterInfo != null) {
            bookChapterInfo.syncKey = 0L
            bookChapterInfo.update(writableDatabase)
        }
    }

    // Only the isUpdated flag is cleared and written back; when no info is cached, nothing is
    // written.
    public override fun clearChapterInfoUpdate(bookId: String) {
        val bookChapterInfo = getBookChapterInfo(bookId)
        if (bookChapterInfo != null) {
            bookChapterInfo.isUpdated = false
            bookChapterInfo.update(writableDatabase)
        }
    }

    // Both deletes share one transaction, so a failure leaves the chapter rows and the
    // BookChapterInfo row as they were. Removing the BookChapterInfo row also drops the stored
    // synckey, maxChapterIdx and format.
    public override fun clearChapterList(bookId: String) {
        val writableDatabase = writableDatabase
        writableDatabase.beginTransactionNonExclusive()
        try {
            Chapter.delete(writableDatabase, "Chapter.bookId IN (?)", arrayOf<String>(bookId))
            BookChapterInfo.delete(writableDatabase, "BookChapterInfo.bookId IN (?)", arrayOf<String>(bookId))
            writableDatabase.setTransactionSuccessful()
        } finally {
            writableDatabase.endTransaction()
        }
    }

    // Returns a predicate rather than a list. The membership check runs on each call, so a later
    // change in paying status affects later filtering. Example: with isPaying 0 a chapter with
    // readAhead true is dropped; with isPaying 1 it is kept.
    public override fun filterChapterReadAhead(): (Chapter) -> Boolean = { chapter ->
        AccountManager.getInstance().memberCardSummary.isPaying != 0 || !chapter.readAhead
    }

    // A null book, or a book that is not a trial paper book, keeps every chapter. Otherwise only
    // chapterIdx up to maxFreeChapter passes: with maxFreeChapter 5, index 5 is kept and 6 is
    // dropped.
    public override fun filterTrailChapter(book: Book?): (Chapter) -> Boolean = { chapter ->
        book == null || !book.isTrailPaperBook() || chapter.chapterIdx <= book.maxFreeChapter
    }

    // Reads only the Cache, keyed by BookChapterInfo.generateId(bookId), and returns null when no
    // entry is found there.
    public override fun getBookChapterInfo(bookId: String): BookChapterInfo? {
        return Cache.of(BookChapterInfo::class.java).get(BookChapterInfo.generateId(bookId)) as BookChapterInfo?
    }

    // The IN list is spliced into the SQL text at #bookIdList. Only bookId, maxChapterIdx and
    // syncKey are selected, so other fields of the returned objects are not filled from this
    // query. Rows whose bookId is null are skipped.
    public override fun getBookChapterInfoByBookIds(bookIds: List<String>): Map<String, BookChapterInfo> {
        val hashMap = HashMap<String, BookChapterInfo>()
        readableDatabase.rawQuery(sqlGetBookChapterInfoByBookIds.replace("#bookIdList", SqliteUtil.getInClause(bookIds)), arrayOf<String>())?.use {
            if (it.moveToFirst()) {
                do {
                    val bookChapterInfo = BookChapterInfo()
                    bookChapterInfo.convertFrom(it)
                    bookChapterInfo.bookId?.let { hashMap[it] = bookChapterInfo }
                } while (it.moveToNext())
            }
        }
        return hashMap
    }

    // Prefers the cached BookChapterInfo whenever the Cache holds one, even if its format is null.
    // Only otherwise does it query the table directly; no row or no format column gives null.
    public override fun getBookFormatForReaderCursor(bookId: String): String? {
        val contains = Cache.of(BookChapterInfo::class.java).contains(BookChapterInfo.generateId(bookId))
        if (contains) {
            return getBookChapterInfo(bookId)?.format
        }
        val sqlQueryBookChapterFormat = sqlQueryBookChapterFormat
        readableDatabase.rawQuery(sqlQueryBookChapterFormat, arrayOf(bookId))?.use {
            if (it.moveToFirst() && it.getColumnIndex("format") > -1) {
                return it.getString(it.getColumnIndex("format"))
            }
        }
        return null
    }

    // chapterUid -1 means the first chapter by chapterIdx. If the book has no chapters the uid
    // stays -1 and null is returned silently. A cache miss for a real uid also returns null, but
    // it is logged at debug level with a NullPointerException attached.
    public override fun getChapter(bookId: String, chapterUid: Int): Chapter? {
        var mChapterUid = chapterUid
        if (mChapterUid == -1) {
            mChapterUid = getFirstChapterUid(bookId)
        }
        var chapter: Chapter? = null
        if (mChapterUid != -1) {
            chapter = Cache.of(Chapter::class.java).get(Chapter.generateId(mChapterUid, bookId)) as Chapter?
        }
        if (chapter == null && mChapterUid != -1) {
            val format = String.format("getChapter(%s, %d) return null", bookId, chapterUid)
            WRLog.log(Log.DEBUG, this.TAG, format, NullPointerException(format))
        }
        return chapter
    }

    // Counts chapters that are both paid and priced above 0, so free chapters marked paid are left
    // out. Returns 0 when there is no cursor or no row.
    public override fun getChapterCostMoneyPaidCount(bookId: String): Int {
        return readableDatabase.rawQuery(sqlGetPaidedCostMoneyChapterCount, arrayOf<String>(bookId))?.use {
            if (it.moveToFirst()) {
                return@use it.getInt(0)
            }
            return 0
        } ?: 0
    }

    // Maps every column of every chapter of the book, in chapterIdx order, into new Chapter
    // objects; an unknown book gives an empty list.
    public override fun getChapterList(bookId: String): MutableList<Chapter> {
        val arrayList = ArrayList<Chapter>()
        getChapterListCursor(bookId)?.use {
            if (it.moveToFirst()) {
                do {
                    val chapter = Chapter()
                    chapter.convertFrom(it)
                    arrayList.add(chapter)
                } while (it.moveToNext())
            }
        }
        return arrayList
    }

    // Returns an open cursor over the same ordered query; the caller must close it.
    public override fun getChapterListCursor(bookId: String): Cursor? {
        return readableDatabase.rawQuery(sqlGetChapterList, arrayOf<String>(bookId))
    }

    // The query runs on subscription, not when this method is called, and reads the database
    // rather than the Cache.
    public override fun getChapterSyncKeyObs(bookId: String): Observable<Long> {
        return Observable.fromCallable { getBookChapterSyncKey(bookId) }
    }

    // Keys each chapter by chapterUid. Rows come in chapterIdx order, so two rows with the same
    // uid would leave the later one.
    public override fun getChapters(bookId: String): SparseArray<Chapter> {
        val sparseArray = SparseArray<Chapter>()
        getChapterListCursor(bookId)?.use {
            if (it.moveToFirst()) {
                do {
                    val chapter = Chapter()
                    chapter.convertFrom(it)
                    sparseArray.put(chapter.chapterUid, chapter)
                } while (it.moveToNext())
            }
        }
        return sparseArray
    }

    // The replaced placeholder includes its parentheses because SqliteUtil.getInClause supplies
    // its own, as the DELETE in saveChapterList also relies on. Results come in database order,
    // not in the order of chapterUids.
    public override fun getChaptersByChapterUids(bookId: String, chapterUids: Iterable<Int>): MutableList<Chapter> {
        val readableDatabase = readableDatabase
        val sql = sqlGetChaptersByChapterUids.replace("(#chapterUids)", SqliteUtil.getInClause(chapterUids))
        val arrayList = ArrayList<Chapter>()
        readableDatabase.rawQuery(sql, arrayOf<String>(bookId))?.use {
            if (it.moveToFirst()) {
                do {
                    val chapter = Chapter()
                    chapter.convertFrom(it)
                    arrayList.add(chapter)
                } while (it.moveToNext())
            }
        }
        return arrayList
    }

    // Runs the same query and mapping as getChapterList.
    public override fun getChaptersWithList(bookId: String): MutableList<Chapter> {
        val arrayList = ArrayList<Chapter>()
        getChapterListCursor(bookId)?.use {
            if (it.moveToFirst()) {
                do {
                    val chapter = Chapter()
                    chapter.convertFrom(it)
                    arrayList.add(chapter)
                } while (it.moveToNext())
            }
        }
        return arrayList
    }

    // Takes the uid with the highest chapterIdx, then loads that chapter through getChapter, so it
    // comes from the Cache. Returns null when the book has no chapters.
    public override fun getLastChapter(bookId: String): Chapter? {
        val rawQuery = readableDatabase.rawQuery(sqlGetLastChapterUid, arrayOf<String>(bookId))
        if (rawQuery != null) {
            rawQuery.use {
                if (it.moveToFirst()) {
                    return getChapter(bookId, it.getInt(0))
                }
            }
        }
        return null
    }

    // Open cursor over paid chapters in chapterIdx order; the caller closes it.
    public override fun getPaidedChapterListCursor(bookId: String): Cursor? {
        return readableDatabase.rawQuery(sqlGetPaidedChapterList, arrayOf<String>(bookId))
    }

    // Returns up to count chapters with chapterIdx strictly after fromIdx; for example, fromIdx 10
    // and count 3 give indexes 11, 12 and 13 when they exist. A null bookId gives an empty list
    // without querying.
    public override fun getPreloadStateListFromIdx(bookId: String?, fromIdx: Int, count: Int): SortedArrayList<PreloadState> {
        if (bookId == null) {
            return SortedArrayList<PreloadState>()
        }
        return getPreloadStateList(readableDatabase.rawQuery(sqlGetChapterPartInfoListFromIdx, arrayOf<String>(bookId, fromIdx.toString(), count.toString())))
    }

    // Same as the index form, but it steps by chapterUid, strictly above fromUid, in uid order.
    public override fun getPreloadStateListFromUid(bookId: String?, fromUid: Int, count: Int): SortedArrayList<PreloadState> {
        if (bookId == null) {
            return SortedArrayList<PreloadState>()
        }
        return getPreloadStateList(readableDatabase.rawQuery(sqlGetChapterPartInfoListFromUid, arrayOf<String>(bookId, fromUid.toString(), count.toString())))
    }

    // Open cursor over unpaid chapters whose price is exactly 0, in chapterIdx order; the caller
    // closes it.
    public override fun getUnPaidFreeChapterList(bookId: String): Cursor? {
        return readableDatabase.rawQuery(sqlGetUnPaidFreeChapterList, arrayOf<String>(bookId))
    }

    public override fun getUnPaidFreeChapters(bookId: String): MutableList<Chapter> {
        val unPaidFreeChapterList = getUnPaidFreeChapterList(bookId)
        val newArrayList = Lists.newArrayList<Chapter>()
        unPaidFreeChapterList?.use {
            if (it.moveToFirst()) {
                do {
                    val chapter = Chapter()
                    chapter.convertFrom(it)
                    newArrayList.add(chapter)
                } while (it.moveToNext())
            }
        }
        return newArrayList
    }

    // Sums unpaid prices in whole hundredths so float error stays out of the total: prices 0.1 and
    // 0.2 add 10 and 20, giving 30 and then 0.3. Each scaled price is truncated by toInt, and
    // chapters priced 0 or below are skipped. The sum goes through Maths.round2 at the end.
    public override fun getUnpaidChapterTotalPrice(bookId: String): Double {
        var i = 0
        val rawQuery = readableDatabase.rawQuery(sqlGetUnpaidChapterTotalPrice, arrayOf(bookId))
        if (rawQuery != null) {
            rawQuery.use {
                if (it.moveToFirst()) {
                    do {
                        val chapter = Chapter()
                        chapter.convertFrom(it)
                        if (chapter.price > 0.0f) {
                            i += (chapter.price * 100.0f).toInt()
                        }
                    } while (it.moveToNext())
                }
            }
        }
        return Maths.round2(i.toDouble() / 100.0)
    }

    // LIMIT 0,1 caps the cursor at one row, so count is only 0 or 1. True means at least one
    // chapter priced above 0 is not marked paid.
    public override fun hasChapterNeedBuy(bookId: String): Boolean {
        val it = readableDatabase.rawQuery(sqlHasChapterNeedBuy, arrayOf<String>(bookId))
        var z = false
        if (it != null) {
            it.use {
                if (it.count > 0) {
                    z = true
                }
            }
        }
        return z
    }

    // Like hasChapterNeedBuy but ignores price, so an unpaid free chapter also counts.
    public override fun hasChapterUnPaid(bookId: String): Boolean {
        val it = readableDatabase.rawQuery(sqlHasChapterUnPaid, arrayOf<String>(bookId))
        var z = false
        if (it != null) {
            it.use {
                if (it.count > 0) {
                    z = true
                }
            }
        }
        return z
    }

    // The query counts chapters with a non-empty title; any count above 0 means the book has
    // titles.
    public override fun isBookChapterHasTitle(bookId: String): Boolean {
        return getValueFromDB(sqlQueryBookChapterHasTitle, bookId) > 0
    }

    // Arguments follow the query's placeholder order: chapterUid first, then bookId. A missing
    // cursor or a zero count gives false.
    fun isChapterExist(bookId: String, chapterUid: Int): Boolean {
        readableDatabase.rawQuery(sqlQueryChapterExist, arrayOf(chapterUid.toString(), bookId))?.use {
            if (it.moveToFirst() && it.getInt(0) > 0) {
                return true
            }
            return false
        }
        return false
    }

    // Reads the contentDownload flag of one chapter; a missing chapter or a flag of 0 gives false.
    public override fun isComicContentDownload(bookId: String, chapterUid: Int): Boolean {
        readableDatabase.rawQuery(sqlQueryComicChapterContentDownload, arrayOf(bookId, chapterUid.toString()))?.use {
            if (it.moveToFirst() && it.getInt(0) > 0) {
                return true
            }
        }
        return false
    }

    // Zips the stored synckey, the local book and the cached BookChapterInfo, then requests this
    // one book's chapter list. After loadBooksChapters has saved the response, an empty response
    // emits null. A book whose stored synckey is still 0 and whose list has no updated chapters
    // fails with an exception unless it is an article book. Otherwise the first per-book entry is
    // emitted.
    @Suppress("UNCHECKED_CAST")
    public override fun loadBookChapterList(bookId: String): Observable<ChapterListInterface> {
        return Observable.zip(Observable.fromCallable { getBookChapterSyncKey(bookId) }, ServiceHolder.bookService().getLocalBookInfo(bookId), Observable.fromCallable { WRKotlinService.of(ChapterService::class.java).getBookChapterInfo(bookId) }, Func3 { result, localBook, bookChapterInfo ->
            var resultSynckey = result
            // The reset is written to the database before the request is made, so the stored
            // synckey is 0 even if the request later fails.
            if (result != 0L && BookHelper.isTranslateDone(localBook)) {
                // 前 20 章都未翻译时重置 synckey 重新拉取
                resultSynckey = if (WRKotlinService.of(ChapterService::class.java).getTranslateChapterList(bookId).take(20).none { it.hasTranslated }) {
                    resetBookChapterSynckey(bookId)
                    0L
                } else {
                    result
                }
            }
            // One-element lists, so every request field lines up at index 0 for this book.
            val bookIds = mutableListOf(bookId)
            val syncKeys = mutableListOf(resultSynckey)
            var paidCount: MutableList<Int>? = null
            var prices: MutableList<Double>? = null
            // Paid count and unpaid total are sent only for isBuyUnitChapters books that already
            // have a positive synckey; a first sync sends neither.
            if (localBook != null && localBook.isBuyUnitChapters()) {
                if (resultSynckey > 0L) {
                    prices = ArrayList<Double>()
                    prices.add(getUnpaidChapterTotalPrice(bookId))
                    paidCount = loadChapterPaidCount(Lists.newArrayList(bookId))
                }
            }
            // updateTimes carries the stored chapterUpdateTime when a BookChapterInfo is cached.
            // loadBooksChapters forwards it only when neither paid count nor prices are set.
            WRKotlinService.of(ChapterService::class.java).loadBooksChapters(bookIds, syncKeys, paidCount, prices, if (bookChapterInfo != null) listOf(bookChapterInfo.chapterUpdateTime) else null)
        }).compose(TransformerZipResult<ChapterInfoList>()).map { chapterInfoList ->
            val data = if (chapterInfoList != null) chapterInfoList.data else null
            val size = data?.size ?: 0
            if (size <= 0) {
                null
            } else {
                val updated = chapterInfoList.data?.firstOrNull()?.updated
                val book = ServiceHolder.bookService().getBookInfoFromDB(bookId)
                // The synckey is read again here, after loadBooksChaptersResult had its chance to
                // store the response's synckey. This catches a response that left the stored
                // synckey at 0 and brought no updated chapters.
                if (0L == this.getBookChapterSyncKey(bookId) && (updated == null || updated.isEmpty()) && !book.isArticleBook()) {
                    val format = String.format("Empty chapterlist for book %s [synckey = 0]", bookId)
                    throw RuntimeException(format)
                }
                // Writes the returned book record and copies the response-level
                // isChapterPaidChanged onto the entry the caller receives. loadBooksChaptersResult
                // sets that flag when paid data arrived.
                chapterInfoList.data?.firstOrNull()?.let { chapters ->
                    chapters.book?.update(this.writableDatabase)
                    chapters.isChapterPaidChanged = chapterInfoList.isChapterPaidChanged
                }
                // Only index 0 is returned because exactly one bookId was requested.
                chapterInfoList.data?.getOrNull(0)!!
            }
        } as Observable<ChapterListInterface>
    }

    // Waits for the Book from the Cache. For non-comic books it creates the reader-storage record,
    // with the book's current version and format type, before the download runs, since doOnNext
    // precedes the flatMap for each emitted book. The stream is composed with TransformerShareTo
    // under the key bookId-uid; bookId b1 and uid 12 give b1-12.
    public override fun loadChapter(bookId: String, chapterUid: Int, quoteVid: String?, preview: Boolean): Observable<LoadingProgress> {
        WRLog.log(Log.INFO, TAG, "loadChapter: bookId[" + bookId + "] uid[" + chapterUid + "], quote[" + quoteVid + "]", bookId, chapterUid, quoteVid)
        val asObservable = Cache.of(Book::class.java).async(Book.generateId(bookId)).lift(OperatorNonNull<Book>()).doOnNext { book ->
            if (!book.isComic()) {
                val type = ReaderStorages.type(book.format)
                val bookCurrentVersion = ServiceHolder.bookService().getBookCurrentVersion(book)
                ReaderSQLiteStorage.sharedInstance()!!.createBook(bookId, "", bookCurrentVersion, type)
            }
        }
        val loadChapterObservable = asObservable.flatMap { book -> ServiceHolder.bookDownloadService().downloadChapter(book, chapterUid, quoteVid ?: "", preview) }
        val format = String.format("%s-%d", bookId, chapterUid)
        return loadChapterObservable.compose(TransformerShareTo("loadChapter", format))
    }

    // Sets contentDownload to 1 or 0 on every chapter of the book at once.
    public override fun resetChapterContentDownload(bookId: String, downloadState: Boolean) {
        writableDatabase.execSQL(sqlUpdateChapterContentDownload, arrayOf((if (downloadState) 1 else 0).toString(), bookId))
    }

    public override fun saveChapter(chapter: Chapter) {
        chapter.updateOrReplace(writableDatabase)
    }

    // Per-chapter form of resetChapterContentDownload, for one uid.
    public override fun setComicChapterDownload(bookId: String, uid: Int, downloaded: Boolean) {
        writableDatabase.execSQL(sqlUpdateComicContentDownloadByBookIdAndUid, arrayOf((if (downloaded) 1 else 0).toString(), bookId, uid.toString()))
    }

    // Wraps the arguments as one-element lists for syncBooksChapters, which sends no paid count,
    // prices or update time.
    public override fun syncBookChapter(bookId: String, synckey: Long): Observable<Boolean> {
        return this.syncBooksChapters(mutableListOf(bookId), mutableListOf(synckey))
    }

    // For MP and KB article books, the synckey sent is the newest article review create time
    // instead of the stored chapter synckey. Emits true only when the first returned entry exists
    // and is not content-empty.
    public override fun syncBookChapterList(bookId: String): Observable<Boolean> {
        return ServiceHolder.bookService().getBookInfo(bookId).map {
            if (it.isMPArticleBook() || it.isKBArticleBook()) {
                val newestArticleBookReviewCreateTime = ServiceHolder.articleService().getNewestArticleBookReviewCreateTime(bookId)
                return@map newestArticleBookReviewCreateTime
            }
            this.getBookChapterSyncKey(bookId)
        }.flatMap { syncKey ->
            val bookIds = mutableListOf(bookId)
            val syncKeys = mutableListOf(syncKey)
            val book = ServiceHolder.bookService().getBookInfoFromDB(bookId)
            val bookChapterInfo = WRKotlinService.of(ChapterService::class.java).getBookChapterInfo(bookId)
            var paidCount: MutableList<Int>? = null
            var prices: MutableList<Double>? = null
            // Article books never send paid count or prices here, even when isBuyUnitChapters
            // holds.
            if (book != null && book.isBuyUnitChapters() && !book.isMPArticleBook() && !book.isKBArticleBook()) {
                if (syncKey > 0L) {
                    prices = ArrayList<Double>()
                    prices.add(getUnpaidChapterTotalPrice(bookId))
                    paidCount = loadChapterPaidCount(mutableListOf(bookId))
                }
            }
            this.loadBooksChapters(bookIds, syncKeys, paidCount, prices, if (bookChapterInfo != null) listOf(bookChapterInfo.chapterUpdateTime) else null)
        }.map { chapterInfoList ->
            val data = if (chapterInfoList != null) chapterInfoList.data else null
            val size = data?.size ?: 0
            if (size <= 0) {
                false
            } else {
                val chapterList = chapterInfoList.data?.firstOrNull()
                chapterList != null && !chapterList.isContentEmpty()
            }
        }
    }

    // Synckeys come from the cached BookChapterInfo, or 0 when it is absent, not from the database
    // query used by the single-book paths. The result is true when the response is null or its
    // data is not an empty list, so null data also gives true. A null or empty bookIds gives false
    // without a request.
    public override fun syncBooksChapters(bookIds: List<String>?): Observable<Boolean> {
        val just: Observable<Boolean>
        if (bookIds != null && bookIds.isNotEmpty()) {
            just = this.loadBooksChapters(bookIds, bookIds.map { WRKotlinService.of(ChapterService::class.java).getBookChapterInfo(it)?.syncKey ?: 0L }, null, null, null).map { chapterInfoList ->
                chapterInfoList == null || chapterInfoList.data?.size != 0
            }
        } else {
            just = Observable.just(false)
        }
        return just
    }

    // Rebuilds the reader-storage chapter list from the Chapter table. It reads every chapter in
    // chapterIdx order, then, in one transaction on the reader database, creates the book as TXT,
    // adds each chapter with its title, translated title and translate mode, and passes all uids
    // to cleanupChapter. In DEBUG builds a comic book throws; callers in this class skip comics.
    public override fun syncChapterList(bookId: String) {
        val book = ServiceHolder.bookService().getBookInfoFromDB(bookId)
        if (ModuleContext.config.DEBUG && book.isComic()) {
            throw RuntimeException()
        }
        WRLog.log(Log.INFO, TAG, "syncChapterList:$bookId")
        //过滤无效章节
        val rawQuery = getChapterListCursor(bookId)
        rawQuery?.use {
            val linkedList = LinkedList<Chapter>()
            val cursor = it 
            // The array is sized from the cursor count and filled in the same loop. It holds every
            // uid, including those of chapters skipped below for a null bookId.
            val iArr = IntArray(cursor.count)
            if (cursor.moveToFirst()) {
                var i = 0
                do {
                    val chapter = Chapter()
                    chapter.convertFrom(cursor)
                    linkedList.add(chapter)
                    iArr[i++] = chapter.chapterUid
                } while (cursor.moveToNext())
            }
            val bookCurrentVersion = ServiceHolder.bookService().getBookCurrentVersion(book)
            val instance = ReaderSQLiteStorage.sharedInstance()!!
            val writableDatabase = instance.writableDatabase
            // The transaction is on ReaderSQLiteStorage's database, so a failure rolls back only
            // the reader-side changes.
            writableDatabase.beginTransactionNonExclusive()
            try {
                instance.createBook(bookId, "", bookCurrentVersion, BookType.TXT)
                for (chapter in linkedList) {
                    val chapterBookId = chapter.bookId
                    if (chapterBookId != null) {
                        instance.addChapter(chapterBookId, chapter.chapterUid, chapter.chapterIdx, chapter.wordCount, chapter.title ?: "", chapter.translateTitle ?: "", TranslateHelper.showingTranslateMode(book).name)
                    }
                }
                instance.cleanupChapter(bookId, iArr)
                writableDatabase.setTransactionSuccessful()
            } finally {
                writableDatabase.endTransaction()
            }
        }
    }

    // Sets the passed chapter's paid flag in place before writing it; a null chapter is ignored.
    public override fun updateChapterPaid(chapter: Chapter?) {
        if (chapter != null) {
            chapter.paid = true
            chapter.updateOrReplace(this.writableDatabase)
        }
    }

    // List form of the read-ahead predicate; the paying status is read again for every chapter.
    override public fun Iterable<Chapter>.filterChapterReadAhead(): MutableList<Chapter> {
        val arrayList = ArrayList<Chapter>()
        for (chapter in this) {
            if (AccountManager.getInstance().memberCardSummary.isPaying == 0) {
                if (!chapter.readAhead) {
                    arrayList.add(chapter)
                }
            } else {
                arrayList.add(chapter)
            }
        }
        return arrayList
    }

    // Resolves the book by id, then applies the Book overload below.
    override public fun Iterable<Chapter>.filterTrailChapter(bookId: String): MutableList<Chapter> {
        return this.filterTrailChapter(ServiceHolder.bookService().getBook(bookId))
    }

    // In-memory counterpart of the query form: returns true at the first unpaid chapter priced
    // above 0.
    public override fun hasChapterNeedBuy(chapters: SparseArray<Chapter>): Boolean {
        for (i in 0 until chapters.size()) {
            val chapter = chapters.valueAt(i)
            if (!chapter.paid && chapter.price > 0.0f) {
                return true
            }
        }
        return false
    }

    // Returns true at the first chapter not marked paid, whatever its price.
    public override fun hasChapterUnPaid(chapters: SparseArray<Chapter>): Boolean {
        for (i in 0 until chapters.size()) {
            if (!chapters.valueAt(i).paid) {
                return true
            }
        }
        return false
    }

    // Same rule as the filterTrailChapter predicate, producing a new list that keeps the input
    // order.
    override public fun Iterable<Chapter>.filterTrailChapter(book: Book?): MutableList<Chapter> {
        val arrayList = ArrayList<Chapter>()
        if (book != null) {
            if (book.isTrailPaperBook()) {
                for (chapter in this) {
                    if (chapter.chapterIdx <= book.maxFreeChapter) {
                        arrayList.add(chapter)
                    }
                }
            } else {
                arrayList.addAll(this)
            }
        } else {
            arrayList.addAll(this)
        }
        return arrayList
    }

    // Builds one Cache id per uid with Chapter.generateId and loads them all in a single
    // Cache.list call.
    override public fun getChapter(bookId: String, chapterUids: IntArray): MutableList<Chapter> {
        val ids = Collections2.transform(Ints.asList(*chapterUids)) { Chapter.generateId(it!!, bookId) }
        return Cache.of(Chapter::class.java).list(ids, arrayListOf())
    }

    // Same result rule as the one-argument form, but with caller-supplied synckeys in place of
    // cached ones.
    override public fun syncBooksChapters(bookIds: List<String>?, syncKeys: List<Long>): Observable<Boolean> {
        val just: Observable<Boolean>
        if (bookIds != null && !bookIds.isEmpty()) {
            just = loadBooksChapters(bookIds, syncKeys, null, null, null).map { chapterInfoList -> chapterInfoList == null || chapterInfoList.data?.size != 0 }
        } else {
            just = Observable.just(false)
        }
        return just
    }


    // Resyncs the reader copy when the Chapter table and reader storage disagree on the chapter
    // count. Example: 120 rows against 118 reader chapters triggers syncChapterList, while a count
    // of 0 on either side skips it. The reader count comes from the cached list when BookStorage
    // has one, and from loading it otherwise.
    private fun checkChapterListSynced(bookId: String) {
        val chapterListCount = getChapterListCount(bookId)
        val readerChapterCount = if (BookStorage.hasBookCache(bookId)) {
            BookStorage.listChapter(bookId).size
        } else {
            BookStorage.loadChapterList(bookId).second.size
        }

        if (chapterListCount != 0 && readerChapterCount != 0 && chapterListCount != readerChapterCount) {
            WRLog.log(Log.INFO, TAG, "checkChapterListSynced chapterListCount:$chapterListCount readerChapterCount:$readerChapterCount")
            syncChapterList(bookId)
        }
    }


    // The placeholder is replaced together with its parentheses, as in the query by uids; bookId
    // stays a bound argument.
    private fun deleteChapters(bookId: String, chapterUids: List<Int>) {
        val sql = sqlDeleteChapters.replace("(#chapterUids)", SqliteUtil.getInClause(chapterUids))
        writableDatabase.execSQL(sql, arrayOf(bookId))
    }

    // Reads the stored synckey from the database, not the Cache; no row or no such column gives 0.
    private fun getBookChapterSyncKey(bookId: String): Long {
        var syncKey: Long = 0

        readableDatabase.rawQuery(sqlQueryBookChapterSyncKey, arrayOf(bookId)) ?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex("BookChapterInfo.syncKey")
                if (index > -1) {
                    syncKey = cursor.getLong(index)
                }
            }
        }
        return syncKey
    }
    // Returns 0 when no cursor or no row comes back.
    private fun getChapterListCount(bookId: String): Int {
        return readableDatabase.rawQuery(sqlGetChapterListCount, arrayOf(bookId)) ?.use { cursor ->
            return if (cursor.moveToFirst()) {
                val index = cursor.getInt(0)
                index
            } else {
                0
            }
        } ?: 0
    }
    // Returns the uid with the lowest chapterIdx. It returns -1 when the book has no chapters or
    // no cursor is returned, which is the sentinel getChapter checks.
    private fun getFirstChapterUid(bookId: String): Int {
        return readableDatabase.rawQuery(sqlGetFirstChapterUid, arrayOf(bookId)) ?.use { cursor ->
            return if (cursor.moveToFirst()) {
               val index = cursor.getInt(0)
                index
            }else{
              -1
            }
        } ?: -1
    }

    // Column positions follow the SELECT order chapterIdx, chapterUid, price, paid,
    // contentDownload, so uid is read from index 1 and idx from index 0. paid and contentDownload
    // are true only when exactly 1. The cursor it is given is closed.
    private fun getPreloadStateList(cursor: Cursor?): SortedArrayList<PreloadState> {
        val arrayList = SortedArrayList<PreloadState>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val preloadState = PreloadState(it.getInt(1), it.getInt(0), it.getFloat(2), it.getInt(3) == 1, it.getInt(4) == 1)
                    arrayList.add(preloadState)
                } while (it.moveToNext())
            }
        }
        return arrayList
    }

    // Loads only chapterUid, chapterIdx and hasTranslated in chapterIdx order, which is enough for
    // the first-20 translation check in loadBookChapterList.
    private fun getTranslateChapterList(bookId: String): List<Chapter> {
        val arrayList = ArrayList<Chapter>()
        readableDatabase.rawQuery(sqlGetTranslateChapterList, arrayOf(bookId)) ?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val chapter = Chapter().also {
                        it.convertFrom(cursor)
                    }
                    arrayList.add(chapter)
                } while (cursor.moveToNext())
            }
        }
        return arrayList
    }
    // Picks the remote call by which optional lists are present. Paid count and prices together
    // use the four-list form, either one alone uses its matching form, and neither uses the plain
    // form, the only one that sends updateTimes. The request is composed with TransformerShareTo
    // under a BKDR hash of the bookIds joined by dashes; for example, [a, b] hashes "a-b". Each
    // response is saved by loadBooksChaptersResult inside map, and errors are logged, then passed
    // on.
    private fun loadBooksChapters(bookIds: List<String>, syncKeys: List<Long>, paidCount: List<Int>?, prices: List<Double>?, updateTimes: List<Long>?): Observable<ChapterInfoList> {
        return (if (paidCount != null && prices != null) GetChapterInfos(bookIds, syncKeys, paidCount, prices) else if (paidCount != null) GetChapterInfosWithPaidCount(bookIds, syncKeys, paidCount) else if (prices != null) GetChapterInfosWithPrice(bookIds, syncKeys, prices) else GetChapterInfos(bookIds, syncKeys, updateTimes))
                .also {
                    // Logged when the request Observable is built, before any subscription.
                    WRLog.log(Log.INFO, TAG, "loadBookChapters bookIds:$bookIds synckeys:$syncKeys")
                }.compose(TransformerShareTo<ChapterInfoList>(Hashes.BKDRHashPositiveInt(Joiner.on("-").join(bookIds)))).map {
                    loadBooksChaptersResult(it)
                }.doOnError {
                    WRLog.log(Log.ERROR, TAG, "load BookChapter error", it)
                }
    }

    // Saves a response and returns the same object. Entries with a blank bookId are dropped first.
    // Each remaining book then updates its soldout flag. Non-article books also save their
    // chapters, paid flags, prices and reader copy, while MP and KB article books only advance the
    // stored synckey. A shelf update is signalled once at the end if any book reported a new
    // chapter.
    private fun loadBooksChaptersResult(chapterInfoList: ChapterInfoList): ChapterInfoList {
        // Only an empty list returns early; null data falls through and is replaced by an empty
        // list below.
        if (chapterInfoList?.data?.size == 0) {
            WRLog.log(Log.INFO, TAG, "loadBooksChapters chapterInfoList null")
            return chapterInfoList
        } else {
            //过滤 bookId 为空的数据
            chapterInfoList.data = chapterInfoList.data?.filter { !it.bookId.isNullOrEmpty() }?.toMutableList() ?: mutableListOf()

            var isChapterUpdated = false
            val currentTimeMillis = System.currentTimeMillis()
            chapterInfoList.data?.filter { !it.bookId.isNullOrEmpty() }?.forEach { chapterListInterface: ChapterListInterface ->
                var localBook: Book = ServiceHolder.bookService().getBookInfoFromDB(chapterListInterface.bookId!!) ?: Book().also {
                    it.bookId = chapterListInterface.bookId
                }

                if (localBook.soldout != chapterListInterface.soldOut) {
                    localBook.soldout = chapterListInterface.soldOut
                    localBook.updateOrReplace(writableDatabase)
                }
                if (!localBook.isKBArticleBook() && !localBook.isMPArticleBook()){
                    // setChapterBookId stamps the entry's bookId on every chapter before saving.
                    // The first returned flag feeds the shelf update; the second tells chapter
                    // watchers whether reader data was cleared.
                    val process = saveChapterList(setChapterBookId(chapterListInterface))
                    isChapterUpdated = isChapterUpdated or process.first
                    val readerChapterChanged: Boolean = process.second
                    // Runs after saveChapterList so that rows inserted by this response exist when
                    // saveChapterPaid resets every paid flag and sets the listed uids.
                    if (!chapterListInterface.paid.isNullOrEmpty()) {
                        Log.e(TAG, "paid chapter: ${chapterListInterface.paid}")
                        saveChapterPaid(chapterListInterface.bookId!!, chapterListInterface.paid!!)
                        chapterInfoList.isChapterPaidChanged = true
                    }
                    // Also runs after saveChapterList, so newly inserted rows get their prices.
                    if (chapterListInterface.price != null) {
                        saveChapterPrice(chapterListInterface.bookId!!, chapterListInterface.price!!)
                    }
                    // Comic books are not mirrored into reader storage here. The watcher hears
                    // only about the uids of chapters in this entry.
                    if (!chapterListInterface.isContentEmpty() && !localBook.isComic()) {
                        syncChapterList(chapterListInterface.bookId!!)
                        chapterListInterface.chapters?.also { chapterInfos ->
                            val chapterUids = chapterInfos.map {
                                it.chapterUid
                            }
                            if (chapterUids.isNotEmpty()) {
                                Watchers.of(BookChapterUpdateWatcher::class.java).onChapterUpdate(chapterListInterface.bookId!!, chapterUids, readerChapterChanged)
                            }
                        }
                    }
                    // Runs even when nothing was saved, so a count mismatch left by earlier syncs
                    // is resynced too.
                    if (!localBook.isComic()) {
                     checkChapterListSynced(chapterListInterface.bookId!!)
                    }
                }else{
                    var bookChapterInfo = getBookChapterInfo(localBook.bookId) ?: BookChapterInfo().also {
                        it.bookId = chapterListInterface.bookId
                    }
                    var oldSynckey = bookChapterInfo.syncKey
                    // An update counts only when the new synckey passes both the stored synckey
                    // and the newest review time, and at least one of those is positive. Stored
                    // 100, review 150 and new 200 flags the shelf, while stored 0 and review 0
                    // never do.
                    val max = Math.max(oldSynckey, ServiceHolder.articleService().getNewestArticleBookReviewCreateTime(localBook.bookId))
                    val boolean = max > 0L && chapterListInterface.synckey > max
                    isChapterUpdated = isChapterUpdated or boolean
                    if (boolean) {
                        ServiceHolder.shelfService().updateShelfItemUpdated(chapterListInterface.bookId!!, 0, true)
                    }
                    // The synckey is stored whether or not an update was flagged.
                    bookChapterInfo.syncKey = chapterListInterface.synckey
                    bookChapterInfo.updateOrReplaceAll(writableDatabase)
                }
                val log = "loadBooksChapters  data:${chapterListInterface.data?.size ?: 0} updated:${chapterListInterface.updated?.size ?: 0} removed:${chapterListInterface.removed?.size ?: 0}"
                WRLog.log(Log.INFO, TAG, "loadBooksChapters isChapterUpdated:$isChapterUpdated book:${localBook.bookId} synckey ${chapterListInterface.synckey}")
                WRLog.log(Log.INFO, TAG, log)
            }
            // One shelf notification per response, not per book.
            if (isChapterUpdated) {
                ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
            }
            val tag = this.TAG
            val data = chapterInfoList.data
            WRLog.log(Log.INFO, tag, "loadBooksChapters save DB time:" + (System.currentTimeMillis() - currentTimeMillis) + ",size:" + (data?.size ?: 0))
            return chapterInfoList
        }
    }

    // Queries paid sums for the given books and returns them in bookIds order. A book absent from
    // the result is skipped, so the list can be shorter than bookIds.
    private fun loadChapterPaidCount(bookIds: List<String>): MutableList<Int> {
        val arrayList: MutableList<Int> = LinkedList()
        val rawQuery = readableDatabase.rawQuery(String.format("select bookId, sum(paid) from Chapter where bookId IN %s", SqliteUtil.getInClause(bookIds)), CalvaZaKotlinService.EMPTY_STRING_ARRAY)
        if (rawQuery != null) {
            rawQuery.use {
                val hashMap = HashMap<String, Int>()
                if (it.moveToFirst()) {
                    do {
                        hashMap[it.getString(0)] = it.getInt(1)
                    } while (it.moveToNext())
                }
                for (str in bookIds) {
                    val num = hashMap[str]
                    if (num != null) {
                        arrayList.add(num)
                    }
                }
            }
        }
        return arrayList
    }

    // Expands a comma list of uids and inclusive ranges: "1,3-5,8" gives 1, 3, 4, 5, 8. A reversed
    // range such as "5-3" adds nothing, trailing empty pieces are dropped by the splits, and a
    // non-numeric piece throws NumberFormatException.
    private fun parseList(str: String): List<Int> {
        val linkedList = LinkedList<Int>()
        val strArr = str.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        strArr.forEach {
            val strArr2 = it.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (strArr2.size == 1) {
                linkedList.add(Integer.valueOf(it))
            }
            if (strArr2.size == 2) {
                val parseInt = Integer.parseInt(strArr2[1])
                var parseInt2 = Integer.parseInt(strArr2[0])
                if (parseInt2 <= parseInt) {
                    while (true) {
                        linkedList.add(parseInt2)
                        if (parseInt2 == parseInt) {
                            break
                        }
                        parseInt2 += 1
                    }
                }
            }
        }
        return linkedList
    }

    // Zeroes the stored synckey directly in the database; the cached BookChapterInfo is not
    // touched here.
    private fun resetBookChapterSynckey(bookId: String) {
        writableDatabase.execSQL(sqlResetBookChapterSyncKey, arrayOf(bookId))
    }

    // Returns two flags: whether the shelf should show a chapter update, and whether any reader
    // chapter data was cleared. All writes share one transaction on this service's database. On an
    // exception the error is logged, the transaction rolls back because it was never marked
    // successful, and the flags gathered so far are returned.
    private fun saveChapterList(chapterList: ChapterListInterface): kotlin.Pair<Boolean, Boolean> {
        val bookId = chapterList.bookId
        // Nothing is written when the entry has no updated, removed or paid data, or no bookId.
        if (!chapterList.hasUpdate() || bookId == null) {
            return kotlin.Pair(false, false)
        }
        var bookChapterInfo = getBookChapterInfo(chapterList.bookId!!) ?: BookChapterInfo().also {
            it.bookId = chapterList.bookId
        }
        val writableDatabase = writableDatabase
        writableDatabase.beginTransactionNonExclusive()
        var z = false
        var readerChapterChanged = false
        return try {
            val syncKey = chapterList.synckey
            var originalMaxChapterIdx = 0
            val chapters = chapterList.chapters
            // The same positive synckey as stored plus the same highest chapterIdx as stored means
            // the list is unchanged, and the transaction commits with no writes. Example: stored
            // synckey 7 and maxChapterIdx 40, against response synckey 7 with highest index 40,
            // returns (false, false).
            if (syncKey > 0 && bookChapterInfo.syncKey == syncKey && chapters != null) {
                for (chapter in chapters) {
                    if (chapter.chapterIdx > originalMaxChapterIdx) {
                        originalMaxChapterIdx = chapter.chapterIdx
                    }
                }
                if (originalMaxChapterIdx == bookChapterInfo.maxChapterIdx) {
                    writableDatabase.setTransactionSuccessful()
                    return kotlin.Pair(false, false)
                }
            }
            // A format change wipes the book only when both formats are non-blank and differ, such
            // as X stored and Y returned; a blank on either side keeps the book.
            val deleteBook = !chapterList.book?.format.isNullOrBlank() && !bookChapterInfo.format.isNullOrBlank() && (chapterList.book?.format != bookChapterInfo.format)
            if (chapterList.isClearAll || deleteBook) {
                clearChapterList(bookId)
                ReaderSQLiteStorage.sharedInstance()!!.deleteBook(bookId, false)
                ServiceHolder.offlineService().deleteOfflineByBookIdAndType(bookId, 1)
                WRLog.log(Log.INFO, TAG, "delete book:$deleteBook")
            }
            if (chapterList.removed != null) {
                // Removed uids are deleted from Chapter as given. Only those that parse as Int
                // then go on to reader storage and to deleteChapters.
                writableDatabase.execSQL("DELETE FROM Chapter WHERE Chapter." + "bookId" + " = ? AND Chapter." + "chapterUid" + " IN " + SqliteUtil.getInClause(chapterList.removed!!), arrayOf<String?>(chapterList.bookId))
                WRLog.longlog(TAG, "saveChapterList remove:" + SqliteUtil.getInClause(chapterList.removed!!))
                val chapterUids = chapterList.removed?.mapIndexedNotNull { _, value ->
                    value.toIntOrNull()
                } ?: mutableListOf()
                if (chapterUids.isNotEmpty()) {
                    ReaderSQLiteStorage.sharedInstance()!!.deleteChapters(bookId, chapterUids)
                    deleteChapters(bookId, chapterUids)
                }
            }
            val chapters2 = chapterList.chapters
            if (chapters2 != null) {
                for (chapter2 in chapters2) {
                    // Each returned chapter clears its reader data, replaces its row and raises
                    // the running maximum chapterIdx.
                    readerChapterChanged = readerChapterChanged or ReaderSQLiteStorage.sharedInstance()!!.clearChapterData(bookId, chapter2.chapterUid)
                    chapter2.replaceAll(writableDatabase)
                    if (chapter2.chapterIdx > originalMaxChapterIdx) {
                        originalMaxChapterIdx = chapter2.chapterIdx
                    }
                    WRLog.longlog(TAG, "saveChapterList update:" + chapter2.bookId + ":" + chapter2.chapterUid)
                    z = false
                }
                // All returned uids are then removed from reader storage. syncChapterList, which
                // loadBooksChaptersResult calls afterwards for non-comic books with content, adds
                // them back from the Chapter table.
                var deleteChapterUidList = chapterList.chapters?.mapIndexedNotNull { _, chapter ->
                    chapter.chapterUid
                } ?: mutableListOf()
                if (deleteChapterUidList.isNotEmpty()) {
                    ReaderSQLiteStorage.sharedInstance()!!.deleteChapters(chapterList.bookId!!, deleteChapterUidList)
                }
                clearCssCache(chapterList.bookId)
                ReaderSQLiteStorage.sharedInstance()!!.invalidateChapterData(chapterList.bookId!!)
            }
            z = false
            // The shelf flag needs a positive stored synckey, a non-empty updated list and a new
            // highest index. A stored max of 50 with a returned max of 52 sets it; a returned max
            // of 50 does not.
            val updated = if (bookChapterInfo.syncKey <= 0L) null else chapterList.updated
            if (((updated?.size ?: 0) > 0) && originalMaxChapterIdx > bookChapterInfo.maxChapterIdx) {
                WRLog.log(Log.DEBUG, TAG, "Chapter update, bookId:" + chapterList.bookId)
                ServiceHolder.shelfService().updateShelfItemUpdated(chapterList.bookId!!, 0, true)
                z = true
            }
            WRLog.log(Log.DEBUG, TAG, "save MaxChapterIdx is $originalMaxChapterIdx")
            // maxChapterIdx only grows, even when chapters were removed. Format falls back to an
            // empty string when the entry has no book, and the format check above treats a blank
            // as unknown.
            bookChapterInfo.maxChapterIdx = Math.max(originalMaxChapterIdx, bookChapterInfo.maxChapterIdx)
            bookChapterInfo.syncKey = chapterList.synckey
            bookChapterInfo.format = chapterList.book?.format ?: ""
            bookChapterInfo.updateOrReplace(writableDatabase)
            writableDatabase.setTransactionSuccessful()
            kotlin.Pair(z, readerChapterChanged)
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "Error on saving local chapter:$e")
            kotlin.Pair(z, readerChapterChanged)
        } finally {
            writableDatabase.endTransaction()
        }
    }

    // The paid string is treated as the full paid set: every chapter of the book is first set
    // unpaid, then the parsed uids are set paid, in one transaction. Example: "1-3,7" leaves
    // exactly uids 1, 2, 3 and 7 paid. A parse error is thrown before the transaction begins; an
    // SQL error rolls it back and propagates.
    private fun saveChapterPaid(bookId: String, paid: String) {
        val parseList = parseList(paid)
        val writableDatabase = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("paid", 1)
        writableDatabase.beginTransactionNonExclusive()
        try {
            writableDatabase.execSQL(sqlUpdateChapterNotPaid, arrayOf(bookId))
            val str = String.format("%s IN %s AND %s = ?", *arrayOf("chapterUid", SqliteUtil.getInClause(parseList), "bookId"))
            writableDatabase.update("Chapter", contentValues, str, arrayOf(bookId))
            writableDatabase.setTransactionSuccessful()
        } finally {
            writableDatabase.endTransaction()
        }
    }

    // Example: uids 1 and 2 at 0.5 followed by uid 3 at 1.0 give one UPDATE for (1,2) at 0.5 and
    // one for (3) at 1.0. A repeated price after a different one starts a new run. Each run is
    // written when the price changes or the last entry is reached. Failures are logged and rolled
    // back without rethrowing.
    private fun saveChapterPrice(bookId: String, chapterPrices: List<ChapterPrice>) {
        val writableDatabase = writableDatabase
        writableDatabase.beginTransactionNonExclusive()
        try {
            val sb = StringBuilder()
            var f = -1.0f
            val size = chapterPrices.size
            var i = 0
            // 相邻同价章节合并为一条 UPDATE
            while (i < size) {
                val chapterPrice = chapterPrices[i]
                // -1.0f marks that no run has been opened yet.
                if (f == -1.0f) {
                    f = chapterPrice.price.toFloat()
                    sb.setLength(0)
                    sb.append("(")
                    sb.append(chapterPrice.chapterUid)
                    if (i == chapterPrices.size - 1) {
                        sb.append(")")
                        writableDatabase.execSQL(sqlUpdateChapterPrice.replace("\$inClause\$", sb.toString()), arrayOf<String>(f.toString(), bookId))
                    }
                } else {
                    if (f == chapterPrice.price) {
                        sb.append(",")
                        sb.append(chapterPrice.chapterUid)
                        if (i == chapterPrices.size - 1) {
                            sb.append(")")
                            writableDatabase.execSQL(sqlUpdateChapterPrice.replace("\$inClause\$", sb.toString()), arrayOf<String>(f.toString(), bookId))
                        }
                    } else {
                        sb.append(")")
                        writableDatabase.execSQL(sqlUpdateChapterPrice.replace("\$inClause\$", sb.toString()), arrayOf<String>(f.toString(), bookId))
                        f = chapterPrice.price.toFloat()
                        sb.setLength(0)
                        sb.append("(")
                        sb.append(chapterPrice.chapterUid)
                        if (i == chapterPrices.size - 1) {
                            sb.append(")")
                            writableDatabase.execSQL(sqlUpdateChapterPrice.replace("\$inClause\$", sb.toString()), arrayOf<String>(f.toString(), bookId))
                        }
                    }
                }
                i++
            }
            writableDatabase.setTransactionSuccessful()
        } catch (th: Throwable) {
            WRLog.log(6, TAG, "saveChapterPrices fail", th)
        } finally {
            writableDatabase.endTransaction()
        }
    }

    // Changes the chapters in place and returns the same list object, so saved rows and the later
    // reader mirror carry the entry's bookId.
    private fun setChapterBookId(chapterList: ChapterListInterface): ChapterListInterface {
        var bookId = chapterList.bookId
        if (chapterList.chapters != null) {
            for (chapter in chapterList.chapters!!) {
                chapter.bookId = bookId
            }
        }
        return chapterList
    }

    companion object {

        /**
         * The (#chapterUids) placeholder, parentheses included, is replaced by a SqliteUtil IN
         * clause; bookId stays bound.
         */
        private const val sqlDeleteChapters = "DELETE FROM Chapter WHERE bookId = ?  AND chapterUid IN (#chapterUids) "
        private val sqlGetChapterListCount = "SELECT COUNT(*) " + " FROM Chapter WHERE Chapter.bookId = ? ORDER BY Chapter.chapterIdx"
        private val sqlGetTranslateChapterList = "SELECT " + Chapter.getQueryFields("chapterUid", "chapterIdx", "hasTranslated") + " FROM Chapter WHERE Chapter.bookId = ? ORDER BY Chapter.chapterIdx"
        private val sqlGetChapterList: String = "SELECT " + Chapter.allQueryFields + // 列所有字段
                " FROM Chapter WHERE Chapter.bookId = ? ORDER BY Chapter.chapterIdx"
        /**
         * getPreloadStateList reads this column order by index, so the two must stay in step.
         */
        private const val sqlGetChapterPartInfoListFromIdx: String = "SELECT chapterIdx, chapterUid, price, paid, contentDownload FROM Chapter WHERE Chapter.bookId = ? AND Chapter.chapterIdx>?  ORDER BY Chapter.chapterIdx LIMIT ?"
        private const val sqlGetChapterPartInfoListFromUid: String = "SELECT chapterIdx, chapterUid, price, paid, contentDownload FROM Chapter WHERE Chapter.bookId = ? AND Chapter.chapterUid>?  ORDER BY Chapter.chapterUid LIMIT ?"
        private val sqlGetPaidedChapterList: String = "SELECT " + Chapter.allQueryFields + " FROM Chapter WHERE Chapter.bookId = ? AND Chapter.paid = 1 ORDER BY Chapter.chapterIdx"
        private const val sqlGetPaidedCostMoneyChapterCount = "SELECT COUNT(*) FROM Chapter WHERE Chapter.bookId = ? AND Chapter.paid = 1 AND Chapter.price > 0 "
        private val sqlGetUnPaidFreeChapterList: String = "SELECT " + Chapter.getQueryFields("chapterUid", "bookId", "price", "paid") + " FROM Chapter WHERE Chapter.bookId = ? " + " AND Chapter.paid = 0 " + " AND Chapter.price = 0" + " ORDER BY Chapter.chapterIdx"
        private val sqlGetUnpaidChapterTotalPrice = "SELECT " + Chapter.getQueryFields("chapterUid", "chapterIdx", "price") + " FROM Chapter WHERE Chapter.bookId = ? " + " AND Chapter.paid = 0 " + " ORDER BY Chapter.chapterIdx"
        private val sqlGetFirstChapterUid: String = " SELECT " + Chapter.getQueryFields("chapterUid") + " FROM Chapter WHERE Chapter.bookId = ? ORDER BY Chapter.chapterIdx LIMIT 1"
        private val sqlGetLastChapterUid: String = " SELECT " + Chapter.getQueryFields("chapterUid") + " FROM Chapter WHERE Chapter.bookId = ? ORDER BY Chapter.chapterIdx DESC  LIMIT 1"
        private val sqlGetChaptersByChapterUids: String = "SELECT " + Chapter.allQueryFields + " FROM Chapter WHERE Chapter.bookId = ? " + " AND Chapter.chapterUid IN (#chapterUids) "
        private val sqlGetBookChapterInfoByBookIds: String = "SELECT " + BookChapterInfo.getQueryFields("bookId", "maxChapterIdx", "syncKey") + " FROM BookChapterInfo WHERE BookChapterInfo.bookId IN #bookIdList "
        private const val sqlHasChapterNeedBuy: String = "SELECT price, paid FROM Chapter WHERE Chapter.bookId = ? AND price > 0 AND paid != 1 LIMIT 0,1"
        private const val sqlHasChapterUnPaid: String = "SELECT paid FROM Chapter WHERE Chapter.bookId = ? AND paid != 1 LIMIT 0,1"
        private const val sqlQueryBookChapterFormat = "SELECT format FROM BookChapterInfo WHERE BookChapterInfo.bookId = ? "
        private const val sqlQueryBookChapterHasTitle = "SELECT COUNT(*) FROM Chapter WHERE bookId = ? AND length(title) > 0"
        private const val sqlQueryBookChapterSyncKey: String = "SELECT BookChapterInfo.syncKey FROM BookChapterInfo WHERE BookChapterInfo.bookId =  ?"
        private const val sqlQueryChapterExist = "SELECT COUNT(*) FROM Chapter WHERE Chapter.chapterUid = ?  AND Chapter.bookId = ? "
        private const val sqlQueryComicChapterContentDownload = "SELECT contentDownload FROM Chapter WHERE bookId = ? AND chapterUid = ? LIMIT 1"
        private const val sqlResetBookChapterSyncKey: String = "UPDATE BookChapterInfo SET syncKey = 0  WHERE bookId =  ?"
        private const val sqlUpdateChapterContentDownload = "UPDATE Chapter SET contentDownload = ? WHERE bookId = ?"
        private const val sqlUpdateChapterNotPaid = "UPDATE Chapter SET paid=0 WHERE bookId=?"
        /**
         * The escaped $inClause$ is replaced with the parenthesised uid list built in
         * saveChapterPrice; the price and bookId stay bound.
         */
        private const val sqlUpdateChapterPrice = "UPDATE Chapter SET price = ?  WHERE bookId = ?  AND chapterUid in \$inClause\$"
        private const val sqlUpdateComicContentDownloadByBookIdAndUid = "UPDATE Chapter SET contentDownload = ? WHERE bookId = ? AND chapterUid = ?"
        /**
         * Hook run by saveChapterList after rewriting a book's chapters. It does nothing unless
         * code in this module assigns another function.
         */
        internal var clearCssCache: (String?) -> Unit = { }
    }

}
