/*
 * Singleton storage for non-story books that implements ReaderStorage and BookStorageInterface.
 * Chapter writes, deletes, additions and the update hook go to ReaderStorage's default
 * implementations, while chapter data files and style index paths go to PathStorage. Each book's
 * chapters live in a table named from chapterPrefix plus a positive BKDR hash of the bookId.
 * Chapter lists are read through a Guava LoadingCache that holds one book. Loading a book first
 * records the bookId under its hash in BKDRMap, then calls loadChapterList.
 */
package com.tencent.calvaza.storage

import android.util.Pair
import android.util.SparseArray
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.cleaner.PathStorage
import java.util.concurrent.CopyOnWriteArrayList
import moai.io.Hashes
import okio.ByteString

object BookStorage
    : ReaderStorage, BookStorageInterface {

    override val isStoryStorage: Boolean
        get() = false

    override val chapterPrefix: String
        get() = "chapter1_"

    // The getter reads chapterCache on each call, so declaring the cache later in the object does
    // no harm once the object is initialized.
    override val chapterListCache: LoadingCache<String, Pair<SparseArray<ChapterIndexInterface>, CopyOnWriteArrayList<ChapterIndexInterface>>>
        get() = chapterCache

    override fun updateLines(bookId: String, chapterUid: Int, lines: ByteString): Int {
        return super<ReaderStorage>.updateLines(bookId, chapterUid, lines);
    }

    override fun updatePages(bookId: String, chapterUid: Int, pages: ByteString, pagesInChar: ByteString, pagesInIndex: ByteString): Int {
        return super<ReaderStorage>.updatePages(bookId, chapterUid, pages, pagesInChar, pagesInIndex);
    }

    // getIfPresent never triggers a load, so this is true only for the book currently held in the
    // single-entry cache.
    override fun hasBookCache(bookId: String): Boolean {
        return chapterListCache.getIfPresent(bookId) != null;
    }

    override fun deleteChapter(bookId: String, chapterUid: Int) {
        super<ReaderStorage>.deleteChapter(bookId, chapterUid);
    }

    override fun deleteChapters(bookId: String, chapterUids: List<Int>) {
        super<ReaderStorage>.deleteChapters(bookId, chapterUids);
    }

    override fun clearChapterData(bookId: String, chapterUid: Int) {
        PathStorage.deleteChapterData(bookId, chapterUid);
    }

    /**
     * 清除书籍章节数据
     */
    override fun deleteAllChapter(bookId: String) {
        super<ReaderStorage>.deleteAllChapter(bookId);
    }

    override fun deleteBook(bookId: String) {
        super<ReaderStorage>.deleteBook(bookId);
    }

    override fun getStyleIndexPath(bookId: String, chapterUid: Int): String {
        return PathStorage.getStyleIndexPath(bookId, chapterUid)
    }

    // For example, a bookId whose hash is 4711 gives the table name chapter1_4711.
    override fun getChapterTableName(bookId: String): String {
        return chapterPrefix + Hashes.BKDRHashPositiveInt(bookId)
    }

    override fun addChapter(bookId: String, chapterIdx: Int, chapterUid: Int, wordCount: Int, title: String, prefix: String, translateTitle: String) {
        super<ReaderStorage>.addChapter(bookId, chapterIdx, chapterUid, wordCount, title, prefix, translateTitle)
    }

    override fun chapterUpdateHook(type: SQLiteDatabase.HookType, database: String, table: String, rowid: Int) {
        super<ReaderStorage>.chapterUpdateHook(type, database, table, rowid);
    }

    // With maximumSize(1), loading a second book evicts the first, so switching between books
    // reloads their chapter lists.
    private val chapterCache = CacheBuilder.newBuilder()
                .maximumSize(1)
                .build(object : CacheLoader<String, Pair<SparseArray<ChapterIndexInterface>, CopyOnWriteArrayList<ChapterIndexInterface>>>() {
                    override fun load(bookId: String): Pair<SparseArray<ChapterIndexInterface>, CopyOnWriteArrayList<ChapterIndexInterface>> {
                        BKDRMap[Hashes.BKDRHashPositiveInt(bookId)] = bookId
                        return BookStorage.loadChapterList(bookId)
                    }
                })

    private val TAG = "BookStorage"
}
