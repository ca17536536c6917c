/*
 * Declares the reader's storage contract, keyed mostly by book id and chapter uid: SQLite database
 * handles, per-book chapter tables with a cached chapter list, per-chapter layout and key data,
 * reading progress, CSS styles and raw content reads. chapterListCache values and loadChapterList
 * results have the same pair type, so the loader's output can fill the cache directly.
 */
package com.tencent.calvaza.storage

import android.util.SparseArray
import android.util.SparseBooleanArray

import com.google.common.cache.LoadingCache
import com.galvito.cssparser.PropertyValue
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.model.customize.Anchor
import com.tencent.calvaza.reader.parser.epub.StyleList
import com.tencent.calvaza.storage.setting.ChapterSettingInterface
import com.tencent.calvaza.storage.setting.ReaderSettingInterface

import java.util.Date
import java.util.Deque
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.Pair

import moai.core.utilities.structure.Size

import okio.ByteString

interface ReaderStorageInterface {
    val readableDatabase: SQLiteDatabase
    val writableDatabase: SQLiteDatabase
    val setting: ReaderSettingInterface
    fun getChapterTableName(bookId: String): String

    val chapterPrefix: String

    /**
     * Each value pairs a SparseArray of chapter indexes, for int-keyed lookup, with a
     * CopyOnWriteArrayList, whose iterators stay valid while other threads change the list.
     */
    val chapterListCache: LoadingCache<String, android.util.Pair<SparseArray<ChapterIndexInterface>, CopyOnWriteArrayList<ChapterIndexInterface>>>

    fun listChapter(bookId: String): List<ChapterIndexInterface>

    fun loadChapterList(bookId: String): android.util.Pair<SparseArray<ChapterIndexInterface>, CopyOnWriteArrayList<ChapterIndexInterface>>

    fun createBook(bookId: String, title: String, version: Int, bookType: BookType)

    fun deleteBook(bookId: String)

    fun invalidateChapter(bookId: String)

    fun isChapterDownload(bookId: String, uid: Int): Boolean

    fun isChapterListDownload(bookId: String): Boolean

    fun isChapterReady(bookId: String, chapterUid: Int): Boolean

    fun createChapterTable(bookId: String)

    fun updateChapter(bookId: String, chapterIndex: ChapterIndexInterface)

    fun addChapter(bookId: String, chapterUid: Int, sequence: Int, wordCount: Int, chapterTitle: String, chapterTranslateTitle: String, translateMode: String)

    fun deleteChapter(bookId: String, chapterUid: Int)

    fun deleteChapters(bookId: String, chapterUids: List<Int>)

    fun deleteAllChapter(bookId: String)

    /**
     * The result is nullable, so callers must handle the case where no chapter is returned.
     */
    fun getChapter(bookId: String, chapterUid: Int): ChapterIndexInterface?

    fun updateConfig(bookId: String, chapterUid: Int, setting: ChapterSettingInterface): Int

    /**
     * Three forms of page data are written in one call: pages, pagesInChar and pagesInIndex, each
     * as an okio ByteString.
     */
    fun updatePages(bookId: String, chapterUid: Int,
                    pages: ByteString, pagesInChar: ByteString, pagesInIndex: ByteString): Int

    fun updateStyleId(bookId: String, chapterUid: Int, styleIds: IntArray): Int

    fun updateLines(bookId: String, chapterUid: Int, lines: ByteString): Int

    fun updateLength(bookId: String, chapterUid: Int, wordCount: Int, length: Int): Int

    /**
     * updateKey, getKey and resetKey all address a key by the same bookId and chapterUid pair, and
     * getKey's result may be null.
     */
    fun updateKey(bookId: String, chapterUid: Int, salt: ByteArray): Int

    fun getKey(bookId: String, chapterUid: Int): ByteArray?

    fun saveSetting(setting: ReaderSettingInterface)

    /**
     * The date is nullable, and the position is given together with both chapterUid and
     * chapterIdx.
     */
    fun saveLastRead(bookId: String, chapterUid: Int, chapterIdx: Int, position: Int, pageOffset: Int, date: Date?)

    fun getLastRead(bookId: String): BookProgressInfo?

    fun getVersion(bookId: String): String?

    fun updatePageWidthHeight(orientation: Int, size: Size): Boolean

    /**
     * Returns a kotlin.Pair, not android.util.Pair: anchors keyed by string, plus a PosPair that
     * may be null.
     */
    fun getAnchorAndTagPos(bookId: String, chapterUid: Int): Pair<Map<String, Anchor>, PosPair?>

    /**
     * Reads index data for the given chapter from pageStart over length, returned as a list of
     * Array<IntArray>.
     */
    fun getIndex(bookId: String, index: ChapterIndexInterface, pageStart: Int,
                 length: Int): List<Array<IntArray>>

    fun resetKey(bookId: String, chapterUid: Int)

    fun clearChapterData(bookId: String, chapterUid: Int)

    fun getStyle(styleId: Int): List<Deque<PropertyValue>>

    fun getStyleIds(bookId: String, chapterUid: Int): IntArray

    fun loadStyle(styleId: Int): StyleList

    fun getStyleIndex(bookId: String, chapterUid: Int): StyleIndex

    fun clearCssCache(styleId: Int)

    fun getStyleIndexPath(bookId: String, chapterUid: Int): String

    fun cleanupChapter(bookId: String, chapterUids: IntArray)

    val isStoryStorage: Boolean

    fun getContent(bookId: String, chapterUid: Int, start: Int,
                   length: Int): ByteArray

    /**
     * In this multi-chapter overload, reading begins in chapterIndexes at fromChapter. insertTitle
     * holds boolean flags by key, and defaultInsertTitle is a separate fallback flag.
     */
    fun getContent(bookId: String, chapterIndexes: List<ChapterIndexInterface>, fromChapter: Int,
                   start: Int, length: Int, insertTitle: SparseBooleanArray, defaultInsertTitle: Boolean): ByteArray

    /**
     * The parameters match a SQLite update-hook callback: the HookType, the database name, the
     * table name and the affected row id.
     */
    fun chapterUpdateHook(type: SQLiteDatabase.HookType, db: String, table: String, rowId: Int)
}
