/*
 * Declares the chapter service contract for a book: chapter rows and cursors, price and paid
 * queries, comic download flags, preload state, loading chapter content with progress, and syncing
 * chapter lists by sync key as rx Observables. It also declares Cursor iteration helpers and
 * chapter filters as extension members. These are callable only where an implementing instance is
 * in scope as dispatch receiver.
 */
package com.tencent.calvaza.chapter.model

import android.database.Cursor
import android.util.SparseArray
import com.tencent.calvaza.chapter.domain.ChapterListInterface
import com.tencent.calvaza.chapter.domain.LoadingProgress
import com.tencent.calvaza.chapter.domain.PreloadState
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookChapterInfo
import com.tencent.calvaza.model.domain.Chapter
import jodd.util.collection.SortedArrayList
import rx.Observable

interface ChapterServiceInterface {

    /**
     * The result is nullable, so callers must handle a missing result.
     */
    fun getBookChapterInfo(bookId: String): BookChapterInfo?

    fun getBookChapterInfoByBookIds(bookIds: List<String>): Map<String, BookChapterInfo>

    fun getBookFormatForReaderCursor(bookId: String): String?

    fun getUnPaidFreeChapterList(bookId: String): Cursor?

    fun getPaidedChapterListCursor(bookId: String): Cursor?

    fun getChapterListCursor(bookId: String): Cursor?

    /**
     * 已付费章节总数，含包月章节
     */
    fun getChapterCostMoneyPaidCount(bookId: String): Int

    fun getLastChapter(bookId: String): Chapter?

    fun getChaptersByChapterUids(bookId: String, chapterUids: Iterable<Int>): MutableList<Chapter>

    fun resetChapterContentDownload(bookId: String, downloadState: Boolean)

    fun isComicContentDownload(bookId: String, chapterUid: Int): Boolean

    fun setComicChapterDownload(bookId: String, uid: Int, downloaded: Boolean)

    fun getUnPaidFreeChapters(bookId: String): MutableList<Chapter>

    fun getChaptersWithList(bookId: String): MutableList<Chapter>

    fun getChapterList(bookId: String): MutableList<Chapter>

    fun getUnpaidChapterTotalPrice(bookId: String): Double


    fun isBookChapterHasTitle(bookId: String): Boolean

    fun getChapter(bookId: String, chapterUid: Int): Chapter?


    fun getChapter(bookId: String, chapterUids: IntArray): MutableList<Chapter>

    /**
     * Returns PreloadState items kept in idx order through PreloadState.compareTo, starting from a
     * chapter index; count limits the size, and bookId may be null.
     */
    fun getPreloadStateListFromIdx(bookId: String?, fromIdx: Int, count: Int): SortedArrayList<PreloadState>

    /**
     * Same as the idx variant, but the starting point is a chapter uid.
     */
    fun getPreloadStateListFromUid(bookId: String?, fromUid: Int, count: Int): SortedArrayList<PreloadState>

    /**
     * moveAndLoop gives block the Cursor itself as receiver, while moveToFirst and loop take a
     * plain block and loopIndex passes an Int to it.
     */
    fun Cursor.moveAndLoop(block: Cursor.() -> Unit )

    fun Cursor.moveToFirst(block: () -> Unit )

    fun Cursor.loop(block: () -> Unit )

    fun Cursor.loopIndex(block: (Int) -> Unit )

    /**
     * Emits LoadingProgress updates while a chapter loads. preview defaults to false, and
     * implementations inherit that default because Kotlin overrides cannot redeclare default
     * values.
     */
    fun loadChapter(bookId: String, chapterUid: Int, quoteVid: String?, preview: Boolean = false): Observable<LoadingProgress>

    fun saveChapter(chapter: Chapter)

    fun updateChapterPaid(chapter: Chapter?)


    /**
     * Each sync returns an Observable<Boolean>; one multi-book overload also takes syncKeys
     * alongside bookIds, and bookIds may be null.
     */
    fun syncBookChapter(bookId: String, synckey: Long): Observable<Boolean>
    fun syncBooksChapters(bookIds: List<String>?): Observable<Boolean>
    fun syncBooksChapters(bookIds: List<String>?, syncKeys: List<Long>): Observable<Boolean>

    fun getChapterSyncKeyObs(bookId: String): Observable<Long>

    fun syncBookChapterList(bookId: String): Observable<Boolean>
    fun syncChapterList(bookId: String)
    fun loadBookChapterList(bookId: String): Observable<ChapterListInterface>
    fun clearChapterList(bookId: String)
    fun clearChapterInfoUpdate(bookId: String)
    fun clearChapterInfoSynckey(bookId: String)
    fun getChapters(bookId: String): SparseArray<Chapter>

    /**
     * Each filter comes in two forms: an Iterable<Chapter> extension that returns a new
     * MutableList, and a Chapter predicate with receiver for use with filter.
     */
    fun Iterable<Chapter>.filterTrailChapter(book: Book?): MutableList<Chapter>

    fun Iterable<Chapter>.filterTrailChapter(bookId: String): MutableList<Chapter>
    fun filterTrailChapter(book: Book?): Chapter.() -> Boolean
    fun Iterable<Chapter>.filterChapterReadAhead(): MutableList<Chapter>
    fun filterChapterReadAhead(): Chapter.() -> Boolean
    /**
     * Each check has a bookId overload and an overload that takes a SparseArray of chapters keyed
     * by Int.
     */
    fun hasChapterNeedBuy(bookId: String): Boolean
    fun hasChapterNeedBuy(chapters: SparseArray<Chapter>): Boolean
    fun hasChapterUnPaid(bookId: String): Boolean
    fun hasChapterUnPaid(chapters: SparseArray<Chapter>): Boolean
}
