/*
 * Keeps each book's chapter catalogue in the local Chapter and BookChapterInfo tables, reads it
 * back as Chapter models, cursors or preload states, and brings it up to date from the server.
 * Sync entry points read the stored syncKey, and for books bought by chapter also the local paid
 * count and unpaid total, then hand these to loadBooksChapters. That method picks a
 * GetChapterInfos request and, for each returned ChapterList, writes chapters, paid flags and
 * prices. It then mirrors the Chapter table into ReaderSQLiteStorage and checks that the two
 * chapter counts match. Shared state is the service's readable and writable databases, the Cache
 * of Chapter, Book and BookChapterInfo, and the ReaderSQLiteStorage singleton. The file also
 * expands table-of-contents indexes into anchor entries and header groups.
 */
package com.tencent.calvaza.book

import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import android.util.SparseArray
import com.qmuiteam.qmui.widget.section.b_2
import com.tencent.calvaza.article.ArticleService
import com.tencent.calvaza.book.domain.ChapterPrice
import com.tencent.calvaza.book.model.ChapterInfoList
import com.tencent.calvaza.book.model.ChapterList
import com.tencent.calvaza.book.watcher.BookChapterUpdateWatcher
import com.tencent.calvaza.book.watcher.LoadingProgress
import com.tencent.calvaza.bookshelf.model.ShelfWatcher
import com.tencent.calvaza.comic.domain.ComicService
import com.tencent.calvaza.lecture.model.LectureChapter
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookChapterInfo
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.reader.parser.epub.EPubParser
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.reader.storage.ChapterIndex
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.reader.storage.ReaderStorage
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import jodd.util.collection.SortedArrayList
import moai.core.utilities.Maths
import moai.core.watcher.Watchers
import moai.io.Hashes
import moai.rx.OperatorNonNull
import moai.rx.TransformerShareTo
import moai.rx.TransformerZipResult
import moai.storage.Cache
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import java.util.ArrayList
import java.util.ConcurrentModificationException
import java.util.HashMap
import java.util.LinkedList
import kotlin.math.max

/**
 * Every BaseChapterService member not written here is forwarded to impl; the queries below run on
 * the readableDatabase and writableDatabase inherited from CalvaZaKotlinService.
 */
class ChapterService(impl: BaseChapterService): CalvaZaKotlinService(), BaseChapterService by impl {
    companion object {
        /**
         * getPreloadStateList reads this result by column position (1 = chapterUid, 0 =
         * chapterIdx, 2 = price, 3 = paid, 4 = contentDownload), so the select order must stay in
         * step with it. The bound values are bookId, a lower chapterIdx that is itself excluded,
         * and a row limit.
         */
        private const val sqlGetChapterPartInfoListFromIdx = "SELECT chapterIdx, chapterUid, price, paid, contentDownload FROM Chapter WHERE Chapter.bookId = ? AND Chapter.chapterIdx>?  ORDER BY Chapter.chapterIdx LIMIT ?"

        /**
         * Counts only paid chapters whose price is above 0, so free chapters that are marked paid
         * are not included.
         */
        private const val sqlGetPaidedCostMoneyChapterCount = "SELECT COUNT(*) FROM Chapter WHERE Chapter.bookId = ? AND Chapter.paid = 1 AND Chapter.price > 0 "

        /**
         * The query yields a single COUNT row, so its ORDER BY does not change the result.
         */
        private val sqlGetChapterListCount = "SELECT COUNT(*)  FROM Chapter WHERE Chapter.bookId = ? ORDER BY Chapter.chapterIdx"

        private val sqlGetChapterList = ("SELECT " + Chapter.allQueryFields
                + " FROM " + "Chapter"
                + " WHERE " + "Chapter.bookId" + " = ?"
                + " ORDER BY " + "Chapter.chapterIdx")

        private val sqlGetPaidedChapterList = ("SELECT " + Chapter.allQueryFields
                + " FROM " + "Chapter"
                + " WHERE " + "Chapter.bookId" + " = ?"
                + " AND " + "Chapter.paid" + " = 1"
                + " ORDER BY " + "Chapter.chapterIdx")

        /**
         * Only these four columns are selected, so Chapter objects built from this cursor get
         * nothing else from it.
         */
        private val sqlGetUnPaidFreeChapterList = ("SELECT " + Chapter.getQueryFields("chapterUid", "bookId", "price", "paid")
                + " FROM " + "Chapter"
                + " WHERE " + "Chapter.bookId" + " = ? "
                + " AND " + "Chapter.paid" + " = 0 "
                + " AND " + "Chapter.price" + " = 0"
                + " ORDER BY " + "Chapter.chapterIdx")

        /**
         * SUM over the unpaid rows always yields one row, even when the book has no unpaid
         * chapter.
         */
        private val sqlGetUnpaidChapterTotalPrice = "SELECT SUM(price) FROM Chapter WHERE Chapter.bookId = ? AND Chapter.paid = 0"

        private val sqlGetFirstChapterUid = (" SELECT " + Chapter.getQueryFields("chapterUid")
                + " FROM " + "Chapter"
                + " WHERE " + "Chapter.bookId" + " = ?"
                + " ORDER BY " + "Chapter.chapterIdx"
                + " LIMIT 1")

        /**
         * The literal "(#chapterUids)" is replaced with SqliteUtil.getInClause text in
         * getChaptersByChapterUids; only bookId is a bound parameter.
         */
        private val sqlGetChaptersByChapterUids = ("SELECT " + Chapter.allQueryFields
                + " FROM " + "Chapter"
                + " WHERE " + "Chapter.bookId" + " = ? "
                + " AND " + "Chapter.chapterUid"
                + " IN (#chapterUids) ")
        /**
         * saveChapterPrice replaces $inClause$ with a parenthesised uid list such as "(3,4)", then
         * binds the price and bookId.
         */
        private const val sqlUpdateChapterPrice = "UPDATE Chapter SET price = ?  WHERE bookId = ?  AND chapterUid in \$inClause\$"
        private const val sqlQueryBookChapterHasTitle = "SELECT COUNT(*) FROM Chapter WHERE bookId = ? AND length(title) > 0"
        private const val sqlQueryBookChapterSyncKey = "SELECT BookChapterInfo.syncKey FROM BookChapterInfo WHERE BookChapterInfo.bookId =  ?"
        /**
         * LIMIT 0,1 turns this into an existence test; callers only check whether any row came
         * back.
         */
        private const val sqlHasChapterNeedBuy = "SELECT price, paid FROM Chapter WHERE Chapter.bookId = ? AND price > 0 AND paid != 1 LIMIT 0,1"
        private const val sqlHasChapterUnPaid = "SELECT paid FROM Chapter WHERE Chapter.bookId = ? AND paid != 1 LIMIT 0,1"
        /**
         * saveChapterPaid runs this first so that, after its follow-up update, only the uids in
         * the server's list stay paid.
         */
        private const val sqlUpdateChapterNotPaid = "UPDATE Chapter SET paid=0 WHERE bookId=?"
        private const val sqlUpdateChapterContentDownload = "UPDATE Chapter SET contentDownload = ? WHERE bookId = ?"
        private const val sqlUpdateComicContentDownloadByBookIdAndUid = "UPDATE Chapter SET contentDownload = ? WHERE bookId = ? AND chapterUid = ?"
    }

    /**
     * Compares the Chapter table count with the chapters ReaderSQLiteStorage lists for the book.
     * Only when both are non-zero and they differ, for example 30 against 28, does it rebuild the
     * reader side through syncChapterList and report CD_NOT_SYNCED. A count of 0 on either side,
     * as in 30 against 0, triggers nothing.
     */
    private fun checkChapterListSynced(bookId: String) {
        val chapterListCount = getChapterListCount(bookId)
        val readerChapterCount = BookStorage.sharedInstance().listChapter(bookId).size
        if (chapterListCount != 0 && readerChapterCount != 0 && chapterListCount != readerChapterCount) {
            WRLog.log(Log.INFO, TAG, "checkChapterListSynced chapterListCount:" + chapterListCount
                + " readerChapterCount:" + readerChapterCount)
            syncChapterList(bookId)
            OsslogCollect.logErrorTrace("CD_NOT_SYNCED")
        }
    }

    /**
     * Returns 0 when there is no database or no BookChapterInfo row for the book. Callers treat 0
     * as never synced.
     */
    private fun getBookChapterSyncKey(bookId: String): Long {
        val db = readableDatabase
        var syncKey: Long = 0
        db?.rawQuery(sqlQueryBookChapterSyncKey, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                syncKey = it.getLong(it.getColumnIndex("BookChapterInfo.syncKey"))
            }
        }
        return syncKey
    }

    /**
     * 如果chapter index被关闭，则应该返回不带chaperID的章节信息
     * 如果chapter index被打开，则应该展开带有chaperID的位置
     */
    fun expandChapterIndexes(list: List<ChapterIndex>, isShowOpenedChapterIndex: Boolean): ArrayList<ChapterIndex> {
        // With isShowOpenedChapterIndex false, the input is copied as is. Otherwise each index
        // whose Chapter is found gets the chapter's level and is followed by clones for its
        // anchors. Indexes whose Chapter lookup returns null are dropped from the result.
        val result = ArrayList<ChapterIndex>()

        if(!isShowOpenedChapterIndex) {
            result.addAll(list)
        } else {
            list.forEach {
                val bookId = it.bookId
                val chapter = getChapter(bookId, it.id)
                if(chapter != null) {
                    // This sets the level on the caller's own ChapterIndex object, not on a copy.
                    it.level = chapter.level
                    result.add(it)
                    var addedCount = 0
                    // Here `it` is still the outer ChapterIndex, so every clone starts from the
                    // chapter's entry and then takes the anchor's level, position and anchor.
                    if(it.uiAnchors != null && it.uiAnchors.isNotEmpty()) {
                        it.uiAnchors.values.forEach {anchor ->
                            if(anchor.title == chapter.title) {
                                return@forEach
                            }
                            val newIndex = it.clone()
                            // An empty anchor title keeps the title cloned from the chapter's
                            // entry.
                            if(!anchor.title.isNullOrEmpty()) {
                                newIndex.title = anchor.title
                            }
                            newIndex.setLevel(anchor.level)
                            newIndex.setAnchorCharPos(anchor.pos)
                            newIndex.fakeAnchor = anchor.anchor
                            result.add(newIndex)
                            addedCount++
                        }
                    }

                    // 没有展开 UI 锚点时，改用章节自身的锚点
                    if(addedCount == 0) {
                        chapter.anchors?.forEach { anchor ->
                            if(anchor.title == chapter.title) {
                                return@forEach
                            }
                            val newIndex = it.clone()
                            newIndex.setLevel(anchor.level)
                            newIndex.setTitle(anchor.title)
                            // Chapter anchors are placed at char position 0, whereas UI anchors
                            // above carry anchor.pos.
                            newIndex.setAnchorCharPos(0)
                            newIndex.fakeAnchor = anchor.anchor
                            result.add(newIndex)
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * When closed, every index becomes its own entry and the same empty list instance is passed as
     * the group of every entry. When opened, the expanded list is folded into entries of a header
     * index and the indexes grouped under it.
     */
    fun expandChapterIndexes2(list: List<ChapterIndex>, isShowOpenedChapterIndex: Boolean): ArrayList<b_2<ChapterIndex, ChapterIndex>> {
        val result = ArrayList<b_2<ChapterIndex, ChapterIndex>>()
        if(!isShowOpenedChapterIndex) {
            val emptyGroup = ArrayList<ChapterIndex>()
            list.forEach {
                result.add(b_2(it, emptyGroup, false, false, false, false))
            }
        } else {
            val allData = expandChapterIndexes(list, isShowOpenedChapterIndex)
            var currentIndex:ChapterIndex? = null
            var groupList: ArrayList<ChapterIndex>? = null
            // An index whose level is greater than the current header's level joins that header's
            // group; any other index closes the header's entry and becomes the next header. Levels
            // 1,2,2,1,3 give (1:[2,2]) and (1:[3]). Since the comparison is against the header and
            // not the previous item, levels 1,2,3 all land flat under the first header.
            allData.forEach { index ->
                if(currentIndex == null) {
                    groupList = ArrayList()
                }else {
                    if(index.level > currentIndex!!.level) {//下一个添加到孩子节点中
                        groupList!!.add(index)
                        return@forEach
                    } else {//下一个开始新的节点
                        result.add(b_2(currentIndex!!, groupList!!, false, false, false, false))
                        groupList = ArrayList()
                    }
                }
                currentIndex = index
            }
            // Emits the last open header after the loop; an empty expansion adds nothing.
            currentIndex?.let {
                result.add(b_2(currentIndex!!, groupList!!, false, false, false, false))
            }
        }
        return result
    }

    /**
     * Read from the Cache only; returns null when no info is stored for the book.
     */
    fun getBookChapterInfo(bookId: String): BookChapterInfo? =
            Cache.of(BookChapterInfo::class.java)
                    .get(BookChapterInfo.generateId(bookId))


    fun getChapter(bookId: String, uid: Int): Chapter? {
        // A uid of -1 means the first chapter by chapterIdx. If the book has no chapters this
        // stays -1 and null is returned without logging.
        val chapterUid = if (uid == -1) getFirstChapterUid(bookId) else uid
        val chapter = if (chapterUid != -1) Cache.of(Chapter::class.java)
                .get(Chapter.generateId(chapterUid, bookId))
        else null
        // A cache miss for a real uid is logged at debug level with an exception attached for the
        // stack trace; null is still returned.
        if (chapter == null && chapterUid != -1) {
            val msg = String.format("getChapter(%s, %d) return null", bookId, uid)
            WRLog.log(Log.DEBUG, TAG, msg, NullPointerException(msg))
        }

        return chapter
    }

    fun getChapter(bookId: String, chapterUids: IntArray): List<Chapter> {
        val ids = chapterUids.map { Chapter.generateId(it, bookId) }
        return Cache.of(Chapter::class.java).list(ids, ArrayList<Chapter>())
    }

    /**
     * Yields 0 when there is no database or no row.
     */
    fun getChapterCostMoneyPaidCount(bookId: String): Int {
        var count = 0
        val db = readableDatabase
        db?.rawQuery(sqlGetPaidedCostMoneyChapterCount, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                count = it.getInt(0)
            }
        }
        return count
    }

    /**
     * Loads every row in chapterIdx order into new Chapter objects; `use` closes the cursor when
     * done.
     */
    fun getChapterList(bookId: String): List<Chapter> {
        val chapters = ArrayList<Chapter>()
        val cursor = getChapterListCursor(bookId)
        cursor?.apply {
            use {
                if (it.moveToFirst()) {
                    do {
                        val chapter = Chapter()
                        chapter.convertFrom(it)
                        chapters.add(chapter)
                    } while (it.moveToNext())
                }
            }
        }
        return chapters
    }

    /**
     * The cursor is left open, and the caller must close it.
     */
    fun getChapterListCursor(bookId: String): Cursor? = readableDatabase.rawQuery(sqlGetChapterList, arrayOf(bookId))

    fun getChapterSyncKeyObs(bookId: String): Observable<Long> = Observable.fromCallable { getBookChapterSyncKey(bookId) }

    private fun getChapterListCount(bookId: String): Int {
        var count = 0
        val db = readableDatabase
        db?.rawQuery(sqlGetChapterListCount, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                count = it.getInt(0)
            }
        }
        return count
    }

    /**
     * Returns -1 when the book has no chapter rows; getChapter relies on this value.
     */
    private fun getFirstChapterUid(bookId: String): Int {
        val db = readableDatabase
        db?.rawQuery(sqlGetFirstChapterUid, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
        }
        return -1
    }

    /**
     * Keyed by chapterUid, so iteration follows uid order, not chapterIdx. A duplicated uid keeps
     * the row read last.
     */
    fun getChapters(bookId: String): SparseArray<Chapter> {
        val chapters = SparseArray<Chapter>()
        val cursor = getChapterListCursor(bookId)
        cursor?.apply {
            use {
                if (it.moveToFirst()) {
                    do {
                        val chapter = Chapter()
                        chapter.convertFrom(it)
                        chapters.put(chapter.chapterUid, chapter)
                    } while (it.moveToNext())
                }
            }
        }
        return chapters
    }

    /**
     * isBuyUnit limits rows to paid chapters. For comic books, rows with chapterIdx 0 or below are
     * left out, so comic rows at idx 0,1,2 return only 1 and 2.
     */
    fun getChapters(bookId: String, isBuyUnit: Boolean): List<Chapter> {
        val chapters = ArrayList<Chapter>()
        val cursor = if (isBuyUnit) getPaidedChapterListCursor(bookId) else getChapterListCursor(bookId)
        cursor?.apply {
            use {
                val skipFirstChapterIdx = BookHelper.isComicBook(WRKotlinService.of(BookService::class.java).getBook(bookId))
                if (it.moveToFirst()) {
                    do {
                        val chapter = Chapter()
                        chapter.convertFrom(it)
                        if (!skipFirstChapterIdx || chapter.chapterIdx > 0) {
                            chapters.add(chapter)
                        }
                    } while (moveToNext())
                }
            }
        }
        return chapters
    }

    fun getChaptersByChapterUids(bookId: String, chapterUids: Iterable<Int>): List<Chapter> {
        // The uids are written into the SQL text through getInClause; only bookId is bound.
        val cursor = readableDatabase.rawQuery(sqlGetChaptersByChapterUids.replace("(#chapterUids)", SqliteUtil.getInClause(chapterUids)), arrayOf(bookId))
        val chapters = ArrayList<Chapter>()
        cursor?.apply {
            use {
                if (it.moveToFirst()) {
                    do {
                        val chapter = Chapter()
                        chapter.convertFrom(it)
                        chapters.add(chapter)
                    } while (moveToNext())
                }
            }
        }
        return chapters
    }

    /**
     * Same filtering as getChapters(bookId, isBuyUnit), producing LectureChapter items. Only the
     * chapter whose uid matches the stored local audio progress gets lastPlayTime set from its
     * offset.
     */
    fun getLectureChapters(bookId: String, isPaid: Boolean): List<LectureChapter> {
        val cursor = if (isPaid) getPaidedChapterListCursor(bookId) else getChapterListCursor(bookId)
        val chapters = ArrayList<LectureChapter>()
        cursor?.apply {
            use {
                val skipFirstChapterIdx = BookHelper.isComicBook(WRKotlinService.of(BookService::class.java).getBook(bookId))
                val localAudioProgress = WRKotlinService.of(ReportService::class.java).getLocalAudioProgress(bookId)
                if (it.moveToFirst()) {
                    do {
                        val chapter = LectureChapter()
                        chapter.convertFrom(it)
                        localAudioProgress?.apply {
                            if (chapterUid == chapter.chapterUid) {
                                chapter.lastPlayTime = offset
                            }
                        }
                        if (!skipFirstChapterIdx || chapter.chapterIdx > 0) {
                            chapters.add(chapter)
                        }
                    } while (moveToNext())
                }
            }
        }
        return chapters
    }

    /**
     * Returns an open cursor limited to paid rows; the caller closes it.
     */
    fun getPaidedChapterListCursor(bookId: String): Cursor? = readableDatabase.rawQuery(sqlGetPaidedChapterList, arrayOf(bookId))

    /**
     * Each row becomes a PreloadState from positional columns, with paid and contentDownload read
     * as booleans equal to 1. SortedArrayList keeps the states in sorted order as they are added.
     */
    private fun getPreloadStateList(cursor: Cursor?): SortedArrayList<PreloadState> {
        val preloadStateList = SortedArrayList<PreloadState>()
        cursor?.apply {
            use {
                if (it.moveToFirst()) {
                    do {
                        val preloadState = PreloadState(it.getInt(1), it.getInt(0), it.getFloat(2), it.getInt(3) == 1, it.getInt(4) == 1)
                        preloadStateList.add(preloadState)
                    } while (it.moveToNext())
                }
            }
        }
        return preloadStateList
    }

    /**
     * A null bookId gives an empty list. fromIdx is exclusive: fromIdx 5 and count 10 return up to
     * 10 chapters with chapterIdx above 5.
     */
    fun getPreloadStateListFromIdx(bookId: String?, fromIdx: Int, count: Int): SortedArrayList<PreloadState> {
        var list = SortedArrayList<PreloadState>()
        bookId?.apply {
            list = getPreloadStateList(readableDatabase.rawQuery(sqlGetChapterPartInfoListFromIdx, arrayOf(bookId, fromIdx.toString(), count.toString())))
        }
        return list
    }

    /**
     * Returns an open cursor over unpaid chapters priced 0, with four columns; the caller closes
     * it.
     */
    fun getUnPaidFreeChapterList(bookId: String): Cursor? = readableDatabase.rawQuery(sqlGetUnPaidFreeChapterList, arrayOf(bookId))

    fun getUnPaidFreeChapters(bookId: String): List<Chapter> {
        val cursor = getUnPaidFreeChapterList(bookId)
        val chapters = ArrayList<Chapter>()
        cursor?.apply {
            use {
                if (it.moveToFirst()) {
                    do {
                        val chapter = Chapter()
                        chapter.convertFrom(it)
                        chapters.add(chapter)
                    } while (it.moveToNext())
                }
            }
        }
        return chapters
    }

    /**
     * Yields 0.0 when the cursor is null, and the value is passed through Maths.round2 before it
     * is returned.
     */
    fun getUnpaidChapterTotalPrice(bookId: String): Double {
        var totalPrice = 0.0
        val cursor = readableDatabase.rawQuery(sqlGetUnpaidChapterTotalPrice, arrayOf(bookId))
        cursor?.apply {
            use {
                if (it.moveToFirst()) {
                    totalPrice = it.getDouble(0)
                }
            }
        }
        totalPrice = Maths.round2(totalPrice)
        return totalPrice
    }

    /**
     * True when at least one chapter has a price above 0 and paid not equal to 1; false when no
     * cursor is returned.
     */
    fun hasChapterNeedBuy(bookId: String): Boolean {
        val cursor = readableDatabase.rawQuery(sqlHasChapterNeedBuy, arrayOf(bookId))
        cursor?.apply {
            use {
                return it.count > 0
            }
        }
        return false
    }

    /**
     * The in-memory form of the same rule. The size is checked again on every step, and a change
     * during the scan throws ConcurrentModificationException instead of reading past the end.
     */
    fun hasChapterNeedBuy(chapterList: SparseArray<Chapter>): Boolean {
        val size = chapterList.size()
        var pos = 0
        while (pos < size) {
            if (size != chapterList.size()) {
                throw ConcurrentModificationException()
            }

            val key = chapterList.keyAt(pos)
            val chapter = chapterList.valueAt(pos)
            if (!chapter.paid && chapter.price > 0) {
                return true
            }
            pos++
        }
        return false
    }

    /**
     * Unlike hasChapterNeedBuy, free chapters count here: any row with paid not equal to 1 makes
     * this true.
     */
    fun hasChapterUnPaid(bookId: String): Boolean {
        val cursor = readableDatabase.rawQuery(sqlHasChapterUnPaid, arrayOf(bookId))
        cursor?.apply {
            use {
                return it.count > 0
            }
        }
        return false
    }

    /**
     * True as soon as any chapter in the array is unpaid, whatever its price; the size check works
     * as in hasChapterNeedBuy.
     */
    fun hasChapterUnPaid(chapterList: SparseArray<Chapter>): Boolean {
        val size = chapterList.size()
        var pos = 0
        while (pos < size) {
            if (size != chapterList.size()) {
                throw ConcurrentModificationException()
            }

            val key = chapterList.keyAt(pos)
            val chapter = chapterList.valueAt(pos)
            if (!chapter.paid) {
                return true
            }
            pos++
        }
        return false
    }

    /**
     * True when getValueFromDB reports more than 0 chapters with a non-empty title for the book.
     */
    fun isBookChapterHasTitle(bookId: String) = getValueFromDB(sqlQueryBookChapterHasTitle, bookId) > 0

    /**
     * Zips the stored syncKey with the local Book. The zip function returns an inner request
     * Observable, which TransformerZipResult turns into the ChapterInfoList stream mapped below.
     */
    fun loadBookChapterList(bookId: String): Observable<ChapterList> {
        return Observable.zip(Observable.fromCallable { getBookChapterSyncKey(bookId) },
                WRKotlinService.of(BookService::class.java).getLocalBookInfo(bookId),
                Func2<Long, Book?, Observable<ChapterInfoList>> { localSynckey, localBook ->
                    val bookIds = listOf(bookId)
                    val synckeys = listOf(localSynckey)
                    // Paid counts and the unpaid total are sent only for books bought by chapter
                    // that have synced before (syncKey above 0). Each list holds one value,
                    // aligned with bookIds.
                    val chapterPaidCounts = if (localBook != null && BookHelper.isBuyUnitChapters(localBook)
                            && localSynckey > 0) {
                        loadChapterPaidCount(arrayListOf(bookId))
                    } else {
                        null
                    }
                    val unPaidChapterTotalPrice = if (localBook != null && BookHelper.isBuyUnitChapters(localBook)
                            && localSynckey > 0) {
                        val totalPrice = ArrayList<Double>()
                        totalPrice.add(getUnpaidChapterTotalPrice(bookId))
                        totalPrice
                    } else {
                        null
                    }
                    WRKotlinService.of(ChapterService::class.java).loadBooksChapters(bookIds, synckeys, chapterPaidCounts, unPaidChapterTotalPrice)
                })
                .compose(TransformerZipResult<ChapterInfoList>())
                .map({ chapterInfoList ->
                    if (chapterInfoList?.data?.size ?: 0 <= 0) {
                        return@map null
                    }
                    val chapterList = chapterInfoList?.data?.firstOrNull()
                    val chapters = chapterList?.updated

                    val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
                    // The syncKey is read again after loadBooksChapters has saved. If it is still
                    // 0, no chapters were updated and the book is not an article book, the stream
                    // fails with this exception.
                    if (0L == getBookChapterSyncKey(bookId)
                            && (chapters == null || chapters.isEmpty())
                            && !BookHelper.isArticleBook(book)) {
                        throw RuntimeException(String.format("Empty chapterlist for book %s [synckey = 0]", bookId))
                    }

                    val chapterData = chapterInfoList?.data?.firstOrNull()
                    // Writes the Book that came with the first ChapterList and copies the
                    // list-level paid-changed flag onto it before returning that ChapterList.
                    chapterData?.book?.update(writableDatabase)
                    chapterData?.isChapterPaidChanged = chapterInfoList.isChapterPaidChanged
                    chapterInfoList?.data?.elementAtOrNull(0) ?: throw NullPointerException()
                })
    }

    fun loadChapter(bookId: String, chapterUid: Int, quote: String?, fetchRelatedBooks: Boolean = false): Observable<LoadingProgress> {
        WRLog.log(Log.INFO, TAG, "loadChapter: bookId[$bookId] uid[$chapterUid], quote[$quote]",
                bookId, chapterUid, quote)

        // Each emitted Book first gets its reader record through chapterLoadOnNext, then starts
        // the download. The result is composed with TransformerShareTo under the name loadChapter
        // and a tag such as "123-7" for bookId 123 and chapterUid 7.
        val obs = Cache.of(Book::class.java).async(Book.generateId(bookId))
                .lift(OperatorNonNull<Book>())
                .doOnNext(chapterLoadOnNext(bookId))
                .flatMap(chapterLoadFlatMap(chapterUid, quote, fetchRelatedBooks))
        val tag = String.format("%s-%d", bookId, chapterUid)
        return obs.compose(TransformerShareTo<LoadingProgress>("loadChapter", tag))
    }

    /**
     * Before a chapter downloads, the reader's record of the book is made (with the book's current
     * version and content type); comics keep no such record.
     */
    private fun chapterLoadOnNext(bookId: String): Action1<Book> = Action1 { book ->
        if (!BookHelper.isComicBook(book)) {
            // The version is looked up for each emitted Book, so the reader record carries the
            // version current at load time.
            val version = WRKotlinService.of(BookService::class.java).getBookCurrentVersion(book)
            ReaderSQLiteStorage.sharedInstance()?.createBook(bookId, "", version, BookHelper.`typeof`(book.format))
        }
    }

    /**
     * The download of the chapter, its progress as it goes. [fetchRelatedBooks] is kept as the
     * callers pass it; the download itself is the same either way.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun chapterLoadFlatMap(chapterUid: Int, quote: String?, fetchRelatedBooks: Boolean): Func1<Book, Observable<LoadingProgress>> = Func1 { book ->
        WRKotlinService.of(BookDownloadService::class.java).downloadChapter(book, chapterUid, quote ?: "", false)
    }

    fun saveChapter(chapter: Chapter) {
        // Inserts the row or replaces an existing one; there is no transaction or cache step here.
        chapter.updateOrReplace(writableDatabase)
    }

    /**
     * Returns true only when a book that had synced before receives newer chapters;
     * loadBooksChapters uses this to flag the shelf. Nothing is written when hasUpdate is false.
     */
    fun saveChapterList(chapterList: ChapterList): Boolean {
        if (chapterList.hasUpdate()) {
            val bookId = chapterList.bookId ?: throw NullPointerException()
            val info = getBookChapterInfo(bookId) ?: BookChapterInfo().apply { this.bookId = chapterList.bookId }
            val db = writableDatabase
            // Every Chapter and BookChapterInfo write below shares this transaction. A `return`
            // inside try still reaches endTransaction in finally.
            db.beginTransactionNonExclusive()
            try {
                var newest = 0
                // Short-circuit: with syncKey 42 both locally and in the payload, and a highest
                // payload chapterIdx of 30 equal to the stored maxChapterIdx 30, the transaction
                // commits with no writes and false is returned.
                if (chapterList.synckey > 0 && info.syncKey == chapterList.synckey && chapterList.chapters != null) {
                    chapterList.chapters!!.forEach {
                        if (it.chapterIdx > newest) {
                            newest = it.chapterIdx
                        }
                    }

                    if (newest == info.maxChapterIdx) {
                        db.setTransactionSuccessful()
                        return false
                    }
                }

                var isDeleted = false
                // A format change is only detected when both the stored and the new format are
                // non-blank. A different value wipes the book as if isClearAll were set.
                if (!chapterList.book?.format.isNullOrBlank() && !info.format.isNullOrBlank()) {
                    if (chapterList.book?.format != info.format) {
                        isDeleted = true
                    }
                }
                // clearChapterList also deletes the BookChapterInfo row, but the in-memory info is
                // written back by updateOrReplace at the end. Its own transaction nests inside
                // this one.
                if(chapterList.isClearAll || isDeleted) {
                    clearChapterList(chapterList.bookId?: throw NullPointerException())
                    val chapterStorage = ReaderSQLiteStorage.sharedInstance()!!
                    chapterStorage.deleteBook(chapterList.bookId ?: throw NullPointerException())
                    WRKotlinService.of(OfflineService::class.java).deleteOfflineByBookIdAndType(chapterList.bookId ?: throw NullPointerException(), 1)
                    WRLog.log(Log.INFO, TAG, "delete book:" + isDeleted)
                }
                val isComic = isComic(chapterList.book)
                // Removed uids are deleted from the Chapter table. Non-comic books also lose each
                // reader chapter, comics their comic cache, and the bulk deleteChapters then runs
                // for both kinds.
                if(chapterList.removed != null) {
                    db.execSQL("DELETE FROM Chapter WHERE Chapter.bookId = ? AND Chapter.chapterUid IN " + SqliteUtil.getInClause(chapterList.removed ?: emptyList()), arrayOf(chapterList.bookId))
                    WRLog.longlog(TAG, "saveChapterList remove:" + SqliteUtil.getInClause(chapterList.removed ?: emptyList()))
                    chapterList.removed!!.forEach {
                        val chapterUid = Integer.valueOf(it)
                        if (!isComic) {
                            ReaderSQLiteStorage.sharedInstance()!!.deleteChapter(chapterList.bookId?: throw NullPointerException(), chapterUid)
                        }
                        if (isComic) {
                            WRKotlinService.of(ComicService::class.java).clearCache(chapterList.bookId?: throw NullPointerException(), chapterUid)
                        }
                    }

                    val removedChapterUids = chapterList.removed!!.map { Integer.valueOf(it) }
                    if(removedChapterUids.isNotEmpty()) {
                        ReaderSQLiteStorage.sharedInstance()!!.deleteChapters(chapterList.bookId?: throw NullPointerException(), removedChapterUids)
                    }
                }
                // For each updated chapter, reader data and comic cache are cleared before the row
                // is replaced. newest keeps tracking the highest chapterIdx seen.
                if (chapterList.chapters != null) {
                    chapterList.chapters?.forEach {
                        val readerStorage = ReaderSQLiteStorage.sharedInstance()!!
                        val bookIdTmp = chapterList.bookId ?: throw NullPointerException()

                        // 1.Reader Chapter
                        readerStorage.clearChapterData(bookIdTmp, it.chapterUid)
                        //2.Comic Chapter At Cache
                        if (isComic) {
                            WRKotlinService.of(ComicService::class.java).clearCache(chapterList.bookId?: throw NullPointerException(), it.chapterUid)
                        }
                        // 3.Chapter
                        it.replaceAll(db)
                        if(it.chapterIdx > newest) {
                            newest = it.chapterIdx
                        }
                        WRLog.longlog(TAG,"saveChapterList update:" + it.bookId + ":" +it.chapterUid)
                    }
                    // After the loop, the reader's copies of every updated uid are deleted in
                    // bulk. The CSS cache and reader chapter data for the book are then
                    // invalidated, and watchers get the same uid list.
                    val deleteChapterIds = chapterList.chapters?.mapTo(ArrayList()) { it.chapterUid } ?: ArrayList()
                    if(deleteChapterIds.isNotEmpty()) {
                        ReaderSQLiteStorage.sharedInstance()!!.deleteChapters(chapterList.bookId?: throw NullPointerException(), deleteChapterIds)
                    }

                    EPubParser.clearCssCache(chapterList.bookId)
                    ReaderSQLiteStorage
                            .sharedInstance()!!
                            .invalidateChapterData(chapterList.bookId ?: throw NullPointerException())
                    Watchers.of(BookChapterUpdateWatcher::class.java).onChapterUpdate(chapterList.bookId ?: throw NullPointerException(), deleteChapterIds)
                }

                var needUpdateLocalShelf = false

                // Flagged only on a book that had synced before (stored syncKey above 0), with a
                // non-empty updated list and a new top chapterIdx. A first sync never flags. With
                // a stored max of 30 and a payload max of 32, isUpdated is set and true is
                // returned.
                if (info.syncKey > 0 && chapterList.updated != null
                        && chapterList.updated?.size ?: 0 > 0
                        && newest > info.maxChapterIdx) {
                    WRLog.log(Log.DEBUG, TAG, "Chapter update, bookId:" + chapterList.bookId)
                    info.isUpdated = true
                    needUpdateLocalShelf = true
                }
                WRLog.log(Log.DEBUG, TAG, "save MaxChapterIdx is $newest")
                // maxChapterIdx never decreases, even when chapters at the top were removed.
                info.maxChapterIdx = kotlin.math.max(newest, info.maxChapterIdx)
                info.syncKey = chapterList.synckey
                // A null book stores an empty format, so the format-change check above is skipped
                // on the next save.
                info.format = chapterList.book?.format?: ""
                info.updateOrReplace(db)
                db.setTransactionSuccessful()
                return needUpdateLocalShelf
            } catch (e: Exception) {
                WRLog.log(Log.ERROR, TAG, "Error on saving local chapter:" + e.toString())
            } finally {
                db.endTransaction()
            }
        }
        return false
    }

    fun resetChapterContentDownload(bookId: String,isContentDownload: Boolean) {
        // Sets contentDownload to 1 or 0 on every chapter of the book.
        writableDatabase.execSQL(sqlUpdateChapterContentDownload, arrayOf((if (isContentDownload) 1 else 0).toString(), bookId))
    }

    fun setComicChapterDownload(bookId: String, chapterUid: Int, isDownload: Boolean) {
        // Same flag, but only for one chapterUid, bound as text.
        writableDatabase.execSQL(sqlUpdateComicContentDownloadByBookIdAndUid, arrayOf((if (isDownload) 1 else 0).toString(), bookId, chapterUid.toString()))
    }

    fun syncBookChapter(bookId: String, synckey: Long): Observable<Boolean> {
        return syncBooksChapters(arrayListOf(bookId), listOf(synckey))
    }

    fun syncBookChapterList(bookId: String): Observable<Boolean> {
        // For MP and KB article books, the newest article review create time stands in for the
        // syncKey; other books use the stored syncKey.
        return WRKotlinService.of(BookService::class.java).getBookInfo(bookId)
                .map {
                    if (BookHelper.isMPArticleBook(it) || BookHelper.isKBArticleBook(it)) {
                        WRKotlinService.of(ArticleService::class.java).getNewestArticleBookReviewCreateTime(bookId)
                    } else {
                        getBookChapterSyncKey(bookId)
                    }
                }
                .flatMap {
                    val bookIds = listOf(bookId)
                    val synckeys = listOf(it)
                    val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
                    // As in loadBookChapterList, paid counts and the unpaid total go only with
                    // non-article books bought by chapter that have a key above 0.
                    val chapterPaidCounts = if (book != null && BookHelper.isBuyUnitChapters(book)
                            && !BookHelper.isMPArticleBook(book) && !BookHelper.isKBArticleBook(book) && it > 0) {
                        loadChapterPaidCount(listOf(bookId))
                    } else {
                        null
                    }
                    val unPaidChapterTotalPrice = if (book != null && BookHelper.isBuyUnitChapters(book)
                            && !BookHelper.isMPArticleBook(book) && !BookHelper.isKBArticleBook(book) && it > 0) {
                        val totalPrice = ArrayList<Double>()
                        totalPrice.add(getUnpaidChapterTotalPrice(bookId))
                        totalPrice
                    } else {
                        null
                    }
                    loadBooksChapters(bookIds, synckeys, chapterPaidCounts, unPaidChapterTotalPrice)
                }.map { chapterInfoList ->
                    chapterInfoList?.data?.firstOrNull()?.updated?.isNotEmpty() ?: false
                }
    }

    fun syncBooksChapters(bookIds: List<String>?, syncKeys: List<Long>): Observable<Boolean> {
        // A null or empty id list returns false without a request. Otherwise true means the server
        // returned any ChapterList at all, and no paid counts or prices are sent.
        if (bookIds == null || bookIds.isEmpty()) {
            return Observable.just(false)
        } else {
            return loadBooksChapters(bookIds, syncKeys, null, null).map { (it?.data?.size ?: 0) != 0 }
        }
    }

    /**
     * 重新整理chapterlist,会使得缓存的章节顺序也被重新整理
     */
    fun syncChapterList(bookId: String) {
        // Rebuilds the reader's chapter list from the Chapter table in chapterIdx order, inside
        // one reader-storage transaction. An exception rolls that transaction back and propagates,
        // since there is no catch.
        val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
        WRLog.log(Log.INFO, TAG, "syncChapterList:" + bookId)
        val cursor = getChapterListCursor(bookId)
        cursor?.apply {
            use {
                val list = LinkedList<Chapter>()
                // Sized from the cursor count, and each row fills one slot. A row with a null
                // bookId is not added below, but its uid still appears in the list passed to
                // cleanupChapter.
                val chapterUids = IntArray(it.count)
                if (it.moveToFirst()) {
                    var i = 0
                    do {
                        val tmp = Chapter()
                        tmp.convertFrom(it)
                        list.add(tmp)
                        chapterUids[i++] = tmp.chapterUid
                    } while (it.moveToNext())
                }
                val version = WRKotlinService.of(BookService::class.java).getBookCurrentVersion(book)
                val chapterStorage = ReaderSQLiteStorage.sharedInstance()!!
                val db = chapterStorage.writableDatabase
                db.beginTransactionNonExclusive()
                try {
                    // The reader record is always created with BookType.TXT here, whereas
                    // chapterLoadOnNext derives the type from the book's format.
                    chapterStorage.createBook(bookId, "", version, ReaderStorage.BookType.TXT)
                    list.forEach {
                        if (it.bookId != null) {
                            chapterStorage.addChapter(it.bookId!!, it.chapterUid, it.chapterIdx, it.wordCount, it.title?: "")
                        }
                    }
                    // cleanupChapter gets every uid read above and runs after all additions, in
                    // the same transaction.
                    chapterStorage.cleanupChapter(bookId, chapterUids)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        }
    }

    fun updateChapterPaid(chapter: Chapter?) {
        // A null chapter is ignored; otherwise the passed object itself is marked paid and then
        // written.
        if (chapter != null) {
            chapter.paid = true
            chapter.updateOrReplace(writableDatabase)
        }
    }

    private fun loadChapterPaidCount(bookIds: List<String>): List<Int> {
        // The ids are written into the SQL text, so the argument array is empty. The query has no
        // GROUP BY and returns one aggregate row; every caller here passes a single bookId.
        val sql = String.format("select bookId, sum(paid) from Chapter where bookId IN %s", SqliteUtil.getInClause(bookIds))
        val cursor = readableDatabase.rawQuery(sql, CalvaZaKotlinService.EMPTY_STRING_ARRAY)
        cursor?.run {
            use {
                val bookAndChapterPaid = HashMap<String, Int?>()
                if (it.moveToFirst()) {
                    do {
                        val book = it.getString(0)
                        val count = it.getInt(1)
                        bookAndChapterPaid[book] = count
                    } while (it.moveToNext())
                }

                // Counts follow the order of bookIds, and books missing from the map are skipped.
                // With no matching rows, the aggregate row carries a NULL bookId, so the result is
                // an empty list, not null.
                return LinkedList<Int>().apply {
                    bookIds.forEach {
                        val paidCount = bookAndChapterPaid[it]
                        if (paidCount != null) {
                            add(paidCount)
                        }
                    }
                }
            }
        }
        return LinkedList()
    }

    private fun loadBooksChapters(bookIds: List<String>, synckeys: List<Long>,
                                  paidCounts: List<Int>?, price: List<Double>?): Observable<ChapterInfoList> {
        // The request class depends on which optional lists are non-null: both, only paid counts,
        // only prices, or neither. An empty paidCounts list still counts as present.
        val orgObservable = if(paidCounts != null && price != null) {
            GetChapterInfos(bookIds, synckeys, paidCounts, price)
        } else if (paidCounts != null) {
            GetChapterInfosWithPaidCount(bookIds, synckeys, paidCounts)
        }else if (price != null) {
            GetChapterInfosWithPrice(bookIds, synckeys, price)
        } else {
            GetChapterInfos(bookIds, synckeys)
        }
        WRLog.log(Log.INFO, TAG, "loadBookChapters bookIds:" + bookIds + " synckeys:" + synckeys)
        // TransformerShareTo is keyed by a positive BKDR hash of the ids joined with "-", for
        // example "a-b" for ids a and b.
        var result = orgObservable.compose(TransformerShareTo<ChapterInfoList>(Hashes.BKDRHashPositiveInt(bookIds.joinToString(separator = "-"))))
        return result.map { chapterInfoList ->
            if (chapterInfoList.data?.isEmpty() == true) {
                WRLog.log(Log.INFO, TAG, "loadBooksChapters chapterInfoList null")
                return@map chapterInfoList
            }

            var isChapterUpdated = false
            // Entries without a bookId are dropped before any saving.
            chapterInfoList.data = chapterInfoList.data?.filterTo(ArrayList()) { !it.bookId.isNullOrEmpty() } ?: ArrayList()

            val start = System.currentTimeMillis()
            chapterInfoList.data?.forEach {
                if (it.bookId.isNullOrEmpty()) {
                    return@forEach
                }

                // The Book comes from the local database, or is a stub carrying only the id. It is
                // written only when the server's soldOut differs from the stored value.
                val remoteBook = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(it.bookId!!) ?: Book().apply { bookId = it.bookId }
                if (remoteBook.soldout != it.soldOut) {
                    remoteBook.soldout = it.soldOut
                    remoteBook.updateOrReplace(writableDatabase)
                }

                if (BookHelper.isKBArticleBook(remoteBook) || BookHelper.isMPArticleBook(remoteBook)) {
                    // 文章书取本地 synckey 和最新文章时间中的较大值来判断是否更新
                    val bookChapterInfo = getBookChapterInfo(remoteBook.bookId) ?: BookChapterInfo().apply { bookId = it.bookId }
                    val localSynckey = bookChapterInfo.syncKey
                    val newestArticleTime = WRKotlinService.of(ArticleService::class.java).getNewestArticleBookReviewCreateTime(remoteBook.bookId)

                    // With a stored key of 100, a newest article time of 150 and a server key of
                    // 200, the book counts as updated. When both local values are 0, it never
                    // does. The server key is stored either way.
                    val tmpSynckey = max(localSynckey, newestArticleTime)

                    bookChapterInfo.isUpdated = tmpSynckey > 0 && it.synckey > tmpSynckey
                    isChapterUpdated = isChapterUpdated or bookChapterInfo.isUpdated

                    bookChapterInfo.syncKey = it.synckey
                    bookChapterInfo.updateOrReplaceAll(writableDatabase)
                } else {
                    // setChapterBookId stamps the list's bookId onto every chapter before the
                    // save. The result is or-ed in, so one updated book flags the whole batch.
                    isChapterUpdated = isChapterUpdated or saveChapterList(it.setChapterBookId())
                    // Paid ids arrive as text such as "1-3,7". saveChapterPaid resets the book to
                    // unpaid and marks only those uids paid.
                    if (!it.paid.isNullOrEmpty()) {
                        Log.e(TAG, "paid chapter: " + it.paid)
                        saveChapterPaid(it.bookId!!, it.paid!!)
                        chapterInfoList.isChapterPaidChanged = true
                    }
                    if (it.price != null) {
                        saveChapterPrice(it.bookId!!, it.price!!)
                    }
                    // The reader list is rebuilt only for non-comic books with content in the
                    // payload. checkChapterListSynced still runs for every non-comic book, so a
                    // count mismatch triggers another rebuild.
                    if (!it.isContentEmpty() && !isComic(remoteBook)) {
                        syncChapterList(it.bookId!!)
                    }
                    if (!isComic(remoteBook)) {
                        checkChapterListSynced(it.bookId!!)
                    }
                    // A version of 0 is treated as absent; any other value is stored and passed to
                    // tryToTriggerBookVersionUpdate as text.
                    if (it.book != null && it.book?.version != 0) {
                        remoteBook.version = it.book!!.version
                        remoteBook.update(writableDatabase)

                        //检测更新
                        WRKotlinService.of(BookService::class.java).tryToTriggerBookVersionUpdate(remoteBook.bookId, remoteBook.version.toString())
                    }
                }

                WRLog.log(Log.INFO, TAG, "loadBooksChapters isChapterUpdated:" + isChapterUpdated + " book:" + remoteBook.bookId + " synckey " + it.synckey)
                WRLog.log(Log.INFO, TAG, "loadBooksChapters  data:" + (it.data?.size ?: 0) + " updated:" + (it.updated?.size ?: 0) + " removed:" + (it.removed?.size ?: 0))
            }

            // The shelf time and watcher fire once per batch, after all books have been saved.
            if (isChapterUpdated) {
                ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
            }
            WRLog.log(Log.INFO, TAG, "loadBooksChapters save DB time:" + (System.currentTimeMillis() - start))
            return@map chapterInfoList
        }.doOnError { WRLog.log(Log.ERROR, TAG, "load BookChapter error", it) }
    }

    private fun saveChapterPaid(bookId: String, idList: String) {
        // Parsed before the transaction opens, so a malformed list throws NumberFormatException
        // without touching the table. The exception is not caught here.
        val inList = parseList(idList)
        val db = writableDatabase
        val cv = ContentValues()
        cv.put("paid", 1)
        db.beginTransactionNonExclusive()
        try {
            db.execSQL(sqlUpdateChapterNotPaid, arrayOf(bookId))
            // Builds "chapterUid IN (...) AND bookId = ?" with the uids written into the text;
            // only bookId is bound.
            val c = String.format("%s IN %s AND %s = ?", *arrayOf("chapterUid", SqliteUtil.getInClause(inList), "bookId"))
            db.update("Chapter", cv, c, arrayOf(bookId))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Merges runs of consecutive chapters with equal prices into one UPDATE each. For
     * [(1,0.5),(2,0.5),(3,1.0),(4,0.5)] it sets 0.5 on (1,2), 1.0 on (3) and 0.5 on (4), because
     * only neighbours merge. An empty list commits with no update, and failures are logged and
     * rolled back.
     */
    private fun saveChapterPrice(bookId: String, prices: List<ChapterPrice>) {
        val db = writableDatabase
        // -1f means no run is open yet; the first element always starts a run.
        var priceFlag = -1f
        val sb = StringBuilder()
        db.beginTransactionNonExclusive()
        try {
            prices.forEachIndexed { index, price ->
                if (priceFlag == -1f) {
                    priceFlag = price.price
                    sb.setLength(0)
                    sb.append("(")
                    sb.append(price.chapterUid)
                    // Each branch closes and runs its statement when it reaches the last element,
                    // so the final run is never left pending.
                    if (index == prices.size - 1) {
                        sb.append(")")
                        db.execSQL(sqlUpdateChapterPrice.replace("\$inClause\$", sb.toString()), arrayOf(priceFlag.toString(), bookId))
                    }
                } else {
                    if (priceFlag == price.price) {
                        sb.append(",")
                        sb.append(price.chapterUid)
                        if (index == prices.size - 1) {
                            sb.append(")")
                            db.execSQL(sqlUpdateChapterPrice.replace("\$inClause\$", sb.toString()), arrayOf(priceFlag.toString(), bookId))
                        }
                    } else {
                        // A price change flushes the open run with its own price before starting a
                        // new run at this chapter.
                        sb.append(")")
                        db.execSQL(sqlUpdateChapterPrice.replace("\$inClause\$", sb.toString()), arrayOf(priceFlag.toString(), bookId))
                        priceFlag = price.price
                        sb.setLength(0)
                        sb.append("(")
                        sb.append(price.chapterUid)
                        if (index == prices.size - 1) {
                            sb.append(")")
                            db.execSQL(sqlUpdateChapterPrice.replace("\$inClause\$", sb.toString()), arrayOf(priceFlag.toString(), bookId))
                        }
                    }
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Throwable) {
            WRLog.log(Log.ERROR, TAG, "saveChapterPrices fail", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Assigns the list's bookId to every chapter and returns the same list, so it can be used
     * inline in the save call.
     */
    private fun ChapterList.setChapterBookId(): ChapterList {
        val listBookId = this.bookId
        chapters?.forEach {
            it.bookId = listBookId
        }
        return this
    }

    /**
     * Turns text like "2-4,9" into [2,3,4,9]. A reversed range such as "5-3" adds nothing, and
     * pieces with an empty part or more than one dash are ignored. Non-numeric text throws
     * NumberFormatException.
     */
    private fun parseList(list: String): List<Int> {
        val result = LinkedList<Int>()

        list.split(",").dropLastWhile { it.isEmpty() }.forEach {
            val range = it.split("-").dropLastWhile { it.isEmpty() }
            if (range.size == 1) {
                result.add(Integer.parseInt(it))
            }
            if (range.size == 2) {
                val end = Integer.parseInt(range[1])
                var start = Integer.parseInt(range[0])
                if (start <= end) {
                    // The loop stops on start == end before incrementing, so an end of
                    // Int.MAX_VALUE cannot overflow start and loop forever.
                    while (true) {
                        result.add(start)
                        if (start == end) break
                        start++
                    }
                }
            }
        }
        return result
    }

    /**
     * Deletes the book's Chapter rows and its BookChapterInfo row in one transaction. When called
     * from saveChapterList, this transaction nests inside that one.
     */
    fun clearChapterList(bookId: String) {
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            Chapter.delete(db, "Chapter.bookId IN (?)", arrayOf(bookId))
            BookChapterInfo.delete(db, "BookChapterInfo.bookId IN (?)", arrayOf(bookId))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Works only when the Cache holds the info. It clears isUpdated through update, so no new row
     * is created.
     */
    fun clearChapterInfoUpdate(bookId: String) {
        val info = getBookChapterInfo(bookId)
        if (info != null) {
            info.isUpdated = false
            info.update(writableDatabase)
        }
    }
}
