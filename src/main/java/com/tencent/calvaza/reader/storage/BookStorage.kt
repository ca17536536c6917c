/*
 * Keeps book chapter metadata in the reader database and reads it back. Almost every override
 * forwards to the default implementation inherited from ReaderStorage. What this class sets itself
 * is small. Chapter tables are named from a positive BKDR hash of the book id with a "chapter_"
 * prefix. Chapter data and style index paths are resolved through PathStorage, and the class
 * reports itself as not a story storage. Each book's chapter list comes from a loading cache,
 * whose loader records the hash-to-book-id mapping before reading the list. One shared instance is
 * created eagerly and handed out by sharedInstance.
 */
package com.tencent.calvaza.reader.storage

import android.database.Cursor
import android.util.Pair
import android.util.SparseArray
import android.util.SparseBooleanArray
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.storage.setting.ChapterSetting
import com.tencent.calvaza.reader.storage.setting.ReaderSetting
import d.c.b.b.d_2 as CacheBuilder
import d.c.b.b.e_2 as CacheLoader
import d.c.b.b.g_2 as LoadingCache
import okio.ByteString as BufferArray
import hugo.weaving.DebugLog
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import moai.core.utilities.structure.Size
import moai.io.Hashes

/**
 * Book storage: writes book data to the reader database and reads it back
 */
public class BookStorage : ReaderStorage {

    /**
     * Cache of each book's chapter list, keyed by book id. Each value pairs a SparseArray and a
     * CopyOnWriteArrayList of ChapterIndex, so entries can be looked up by key and also walked in
     * order. The inherited logic reaches it through chapterListCache.
     */
    private val chapterCache: LoadingCache<String, Pair<SparseArray<ChapterIndex>, CopyOnWriteArrayList<ChapterIndex>>> = CacheBuilder.g().a(1).a(object : CacheLoader<String, Pair<SparseArray<ChapterIndex>, CopyOnWriteArrayList<ChapterIndex>>>() {
        override fun load(bookId: String): Pair<SparseArray<ChapterIndex>, CopyOnWriteArrayList<ChapterIndex>> {
            // Records which book id produced this hash before loading, so a hash seen in a chapter
            // table name, as built by getChapterTableName, can be mapped back to its book.
            ReaderStorage.BKDRMap.put(Hashes.BKDRHashPositiveInt(bookId), bookId)
            // A cache miss therefore costs one database read of the chapter list through the
            // inherited loadChapterList.
            return loadChapterList(bookId)
        }
    })

    override fun getStyle(styleId: Int) = super.getStyle(styleId)

    override fun loadStyle(styleId: Int) = super.loadStyle(styleId)

    override val writableDatabase get() = super.writableDatabase

    override val readableDatabase get() = super.readableDatabase

    override fun listChapter(bookId: String) = super.listChapter(bookId)

    override val chapterPrefix get() = "chapter_"

    override fun getLastRead(bookId: String) = super.getLastRead(bookId)

    override fun saveLastRead(bookId: String, chapterUid: Int, chapterIdx: Int, pageIdx: Int, pageOffset: Int, summary: String, date: Date?) = super.saveLastRead(bookId, chapterUid, chapterIdx, pageIdx, pageOffset, summary, date)

    override fun loadChapterList(bookId: String) = super.loadChapterList(bookId)

    override val chapterListCache get() = chapterCache

    /**
     * The table name is the prefix plus the positive BKDR hash of the book id; for a hash of 12345
     * the table is chapter_12345. The same hash is the key registered in BKDRMap when the chapter
     * cache loads.
     */
    override fun getChapterTableName(bookId: String) = chapterPrefix + Hashes.BKDRHashPositiveInt(bookId)

    override fun getChapter(bookId: String, chapterUid: Int) = super.getChapter(bookId, chapterUid)

    /**
     * Removes the chapter's stored data through PathStorage instead of the inherited behaviour; no
     * database rows are touched here.
     */
    override fun clearChapterData(bookId: String, chapterUid: Int) {
        PathStorage.deleteChapterData(bookId, chapterUid)
    }

    override fun deleteChapters(bookId: String, chapterUids: List<Int>) = super.deleteChapters(bookId, chapterUids)

    override fun deleteAllChapter(bookId: String) = super.deleteAllChapter(bookId)

    override fun saveSetting(setting: ReaderSetting) = super.saveSetting(setting)

    override val setting get() = super.setting

    override fun invalidateChapter(bookId: String) = super.invalidateChapter(bookId)

    override fun getRawChapterInfo(bookId: String, bookUid: Int, block: (Cursor) -> Unit) = super.getRawChapterInfo(bookId, bookUid, block)

    override fun isChapterDownload(bookId: String, chapterUid: Int) = super.isChapterDownload(bookId, chapterUid)

    override fun isChapterReady(bookId: String, chapterUid: Int) = super.isChapterReady(bookId, chapterUid)

    override fun chapterUpdateHook(type: SQLiteDatabase.HookType, dbName: String, tableName: String, rowId: Int) = super.chapterUpdateHook(type, dbName, tableName, rowId)

    /**
     * Always false: this storage handles books, not stories.
     */
    override fun isStoryStorage() = false

    /**
     * The hugo DebugLog annotation logs this call's arguments, result and running time in debug
     * builds; the update itself is the inherited one.
     */
    @DebugLog
    override fun updateChapter(bookId: String, index: ChapterIndex) = super.updateChapter(bookId, index)

    override fun resetKey(bookId: String, chapterUid: Int) = super.resetKey(bookId, chapterUid)

    override fun updateKey(bookId: String, chapterUid: Int, salt: ByteArray) = super.updateKey(bookId, chapterUid, salt)

    override fun getKey(bookId: String, chapterUid: Int) = super.getKey(bookId, chapterUid)

    override fun updateUnzipVersion(bookId: String, chapterUid: Int) = super.updateUnzipVersion(bookId, chapterUid)

    override fun getVersion(bookId: String) = super.getVersion(bookId)

    override fun updateLength(bookId: String, chapterUid: Int, totalWords: Int, wcount: Int) = super.updateLength(bookId, chapterUid, totalWords, wcount)

    override fun createBook(bookId: String, title: String, totalChapterCount: Int, type: ReaderStorage.BookType) = super.createBook(bookId, title, totalChapterCount, type)

    override fun deleteBook(bookId: String) = super.deleteBook(bookId)

    override fun createChapterTable(bookId: String) = super.createChapterTable(bookId)

    override fun addChapter(bookId: String, chapterUid: Int, orderIndex: Int, size: Int, title: String) = super.addChapter(bookId, chapterUid, orderIndex, size, title)

    override fun updateConfig(bookId: String, chapterUid: Int, config: ChapterSetting) = super.updateConfig(bookId, chapterUid, config)

    override fun updateLines(bookId: String, chapterUid: Int, lines: BufferArray) = super.updateLines(bookId, chapterUid, lines)

    override fun updateStyleId(bookId: String, chapterUid: Int, styleIds: IntArray) = super.updateStyleId(bookId, chapterUid, styleIds)

    override fun getStyleIndex(bookId: String, chapterUid: Int) = super.getStyleIndex(bookId, chapterUid)

    /**
     * The path comes straight from PathStorage rather than the inherited implementation, so it
     * matches where PathStorage keeps the chapter's files.
     */
    override fun getStyleIndexPath(bookId: String, chapterUid: Int): String {
                return PathStorage.getStyleIndexPath(bookId, chapterUid)
            }

    override fun getStyleIds(bookId: String, chapterUid: Int) = super.getStyleIds(bookId, chapterUid)

    override fun getAnchorAndTagPos(bookId: String, chapterUid: Int) = super.getAnchorAndTagPos(bookId, chapterUid)

    override fun updatePages(bookId: String, chapterUid: Int, pages: BufferArray, pagesInChar: BufferArray, pagesInIndex: BufferArray) = super.updatePages(bookId, chapterUid, pages, pagesInChar, pagesInIndex)

    override fun getContent(bookId: String, chapters: List<ChapterIndex>, startOffset: Int, endOffset: Int, chapterPadNums: Int, insertTitle: SparseBooleanArray, firstLogicalPage: Boolean) = super.getContent(bookId, chapters, startOffset, endOffset, chapterPadNums, insertTitle, firstLogicalPage)

    override fun getContent(bookId: String, start: Int, startOffset: Int, endOffset: Int) = super.getContent(bookId, start, startOffset, endOffset)

    override fun getIndex(bookId: String, index: ChapterIndex, range: Int, logicalRange: Int) = super.getIndex(bookId, index, range, logicalRange)

    override fun updatePageWidthHeight(pageWidth: Int, size: Size) = super.updatePageWidthHeight(pageWidth, size)

    override fun cleanupChapter(bookId: String, chapterUids: IntArray) = super.cleanupChapter(bookId, chapterUids)
            
    companion object {

        const val TAG = "BookStorage"
        
        // Built eagerly on first use of the companion object. sharedInstance returns this same
        // object on every call, so all callers share one chapter cache.
        private val instance = BookStorage()

        /**
         * get instance of BookStorage
         * @return BookStorage
         */
        fun sharedInstance(): BookStorage {
            return instance
        }
    }
}
