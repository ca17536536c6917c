package com.tencent.calvaza.reader.extra

import android.database.Cursor
import android.util.Pair
import android.util.SparseArray
import android.util.SparseBooleanArray
import com.galvito.cssparser.PropertyValue
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.tencent.calvaza.storage.BKDRMap
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.storage.setting.ReaderSettingInterface
import com.tencent.calvaza.storage.setting.ReaderSetting as NewReaderSetting
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailBookFragment
import com.tencent.calvaza.kvDomain.customize.BookProgressInfo
import com.tencent.calvaza.model.customizeDomain.Anchor
import com.tencent.calvaza.reader.parser.epub.EPubParser
import com.tencent.calvaza.reader.storage.ChapterIndex
import com.tencent.calvaza.reader.storage.ReaderStorage
import com.tencent.calvaza.reader.storage.StyleIndex
import com.tencent.calvaza.storage.setting.ChapterSetting
import com.tencent.calvaza.reader.storage.setting.ReaderSetting
import d.c.b.b.d_2
import d.c.b.b.e_2
import d.c.b.b.g_2
import okio.ByteString
import hugo.weaving.DebugLog
import moai.core.utilities.structure.Size
import moai.io.Hashes
import java.util.Date
import java.util.Deque
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Storage for story books on the older ReaderStorage. Chapter tables are named "story_" plus the
 * positive BKDR hash of the book id, and the style index and chapter data sit under StoryPath. The
 * setting is rebuilt on every read, and saveSetting stores nothing. Reading progress is saved only
 * when it moves forward. Every override not listed here forwards to ReaderStorage unchanged, and
 * sharedInstance hands out the one object held in the companion.
 */
class StoryStorage : ReaderStorage {
    /**
     * On a miss, the loader records the book id in ReaderStorage.BKDRMap under the same hash that
     * getChapterTableName appends, so a table name's suffix can be turned back into its book id.
     * It then returns loadChapterList's pair: the chapters keyed by a SparseArray, and the same
     * chapters in a CopyOnWriteArrayList.
     */
    private val chapterCache: g_2<String, Pair<SparseArray<ChapterIndex>, CopyOnWriteArrayList<ChapterIndex>>> = d_2.g().a(1L).a(object: e_2<String, Pair<SparseArray<ChapterIndex>, CopyOnWriteArrayList<ChapterIndex>>>() {
        @Throws(Exception::class)
        override fun load(bookId: String): Pair<SparseArray<ChapterIndex>, CopyOnWriteArrayList<ChapterIndex>> {
            ReaderStorage.BKDRMap.put(Hashes.BKDRHashPositiveInt(bookId), bookId)
            return loadChapterList(bookId)
        }
    })
    /**
     * Page size from the last updatePageWidthHeight call, and 0 before any call. The setting
     * getter copies these two fields into every setting it builds.
     */
    private var pageWidth: Int = 0
    private var pageHeight: Int = 0

    override val chapterListCache: g_2<String, Pair<SparseArray<ChapterIndex>, CopyOnWriteArrayList<ChapterIndex>>>
        get() = chapterCache

    /**
     * Each read builds a new object. It copies the base setting with convertFrom, then sets this
     * storage's page size, the story font name, the account's story font level, orientation 1 and
     * no first-line indent. Edits to the returned object are lost, because saveSetting keeps
     * nothing.
     */
    override val setting: ReaderSetting
        get() = ReaderSetting().apply {
            convertFrom(super.setting)
            pageHeight = this@StoryStorage.pageHeight
            pageWidth = this@StoryStorage.pageWidth
            fontName = StoryDetailBookFragment.FONT_NAME
            fontSize = AccountSettingManager.getInstance().getStoryFontLevel()
            screenOrientation = 1
            isIndentFirstLine = false
        }

    override val chapterPrefix: String
        get() = "story_"

    override fun isStoryStorage(): Boolean = true

    /**
     * For example, a book whose positive hash is 12345 gets the table "story_12345", and the cache
     * loader stores the key 12345 in BKDRMap.
     */
    override fun getChapterTableName(bookId: String): String {
        return chapterPrefix + Hashes.BKDRHashPositiveInt(bookId)
    }

    override fun getStyleIndexPath(bookId: String, index: Int): String {
        return StoryPath.getStoryStyleIndexPath(bookId, index)
    }

    /**
     * The index argument is ignored, and both fields are overwritten on every call. Starting from
     * 0x0, a size of 1080x1920 returns true, and the same size again returns false.
     */
    override fun updatePageWidthHeight(index: Int, size: Size): Boolean {
        val r = size.width != this.pageWidth || size.height != this.pageHeight
        this.pageHeight = size.height
        this.pageWidth = size.width
        return r
    }

    /**
     * Progress only moves forward here. If nothing is stored yet, the position is saved directly;
     * otherwise it is compared with the stored chapter and offset before super is called.
     */
    override fun saveLastRead(bookId: String, localId: Int, chapterIdx: Int, chapterOffset: Int, length: Int,
                     summary: String, lastReadTs: Date?) {
        val oldLastReadInfo = getLastRead(bookId)
        if (oldLastReadInfo == null) {
            super.saveLastRead(bookId, localId, chapterIdx, chapterOffset, length, summary, lastReadTs)
            return
        }
        var oldIdx: Int = oldLastReadInfo.chapterIdx
        // A stored index of -2 is replaced by the sequence of the chapter with the stored
        // chapterUid. If that chapter is not found, oldIdx stays -2.
        if (oldIdx == -2) {
            val chapter = getChapter(bookId, oldLastReadInfo.chapterUid)
            oldIdx = chapter?.sequence ?: -2
        }
        // With a stored position of chapter 3, offset 500: (3, 400) is dropped, (3, 500) and (4,
        // 0) are saved. While oldIdx is still -2, nothing is saved. Only chapterOffset is
        // compared; length and summary are just passed on.
        if (oldIdx != -2 && (chapterIdx > oldIdx || (chapterIdx == oldIdx && chapterOffset >= oldLastReadInfo.chapterOffset))) {
            super.saveLastRead(bookId, localId, chapterIdx, chapterOffset, length, summary, lastReadTs)
        }
    }

    override fun getStyleIndex(bookId: String, chapterUid: Int): StyleIndex {
        return super.getStyleIndex(bookId, chapterUid)
    }

    @DebugLog
    override fun updateChapter(bookId: String, index: ChapterIndex) {
        super.updateChapter(bookId, index)
    }

    override fun updateKey(bookId: String, chapterUid: Int, salt: ByteArray): Int {
        return super.updateKey(bookId, chapterUid, salt)
    }

    override fun updateLength(bookId: String, chapterUid: Int, length: Int, size: Int): Int {
        return super.updateLength(bookId, chapterUid, length, size)
    }

    override fun updateStyleId(bookId: String, chapterUid: Int, styleIds: IntArray): Int {
        return super.updateStyleId(bookId, chapterUid, styleIds)
    }

    override fun updatePages(bookId: String, chapterUid: Int, pages: ByteString, pagesInChar: ByteString, pagesInIndex: ByteString): Int {
        return super.updatePages(bookId, chapterUid, pages, pagesInChar, pagesInIndex)
    }

    override fun updateLines(bookId: String, chapterUid: Int, lines: ByteString): Int {
        return super.updateLines(bookId, chapterUid, lines)
    }

    override fun updateUnzipVersion(bookId: String, chapterUid: Int): Int {
        return super.updateUnzipVersion(bookId, chapterUid)
    }

    override fun updateConfig(bookId: String, chapterUid: Int, config: ChapterSetting): Int {
        return super.updateConfig(bookId, chapterUid, config)
    }

    override fun getKey(bookId: String, chapterUid: Int): ByteArray? {
        return super.getKey(bookId, chapterUid)
    }

    override fun isChapterReady(bookId: String, chapterUid: Int): Boolean {
        return super.isChapterReady(bookId, chapterUid)
    }

    override fun isChapterListDownload(bookId: String): Boolean {
        return super.isChapterListDownload(bookId)
    }

    override fun isChapterDownload(bookId: String, chapterUid: Int): Boolean {
        return super.isChapterDownload(bookId, chapterUid)
    }

    override fun resetKey(bookId: String, chapterUid: Int) {
        super.resetKey(bookId, chapterUid)
    }

    override fun invalidateChapter(bookId: String) {
        super.invalidateChapter(bookId)
    }

    override fun deleteChapter(bookId: String, chapterUid: Int) {
        super.deleteChapter(bookId, chapterUid)
    }

    override fun deleteAllChapter(bookId: String) {
        super.deleteAllChapter(bookId)
    }

    /**
     * Chapter data is deleted only through StoryPath; the base clearChapterData is not called.
     */
    override fun clearChapterData(bookId: String, chapterUid: Int) {
        StoryPath.deleteChapterData(bookId, chapterUid)
    }

    override fun listChapter(bookId: String): List<ChapterIndex> {
        return super.listChapter(bookId)
    }

    override fun getChapter(bookId: String, chapterUid: Int): ChapterIndex? {
        return super.getChapter(bookId, chapterUid)
    }

    override fun addChapter(bookId: String, localId: Int, size: Int, length: Int, title: String) {
        super.addChapter(bookId, localId, size, length, title)
    }

    override fun getStyleIds(bookId: String, chapterUid: Int): IntArray {
        return super.getStyleIds(bookId, chapterUid)
    }

    override fun chapterUpdateHook(type: SQLiteDatabase.HookType, dbName: String, tableName: String, rowId: Int) {
        super.chapterUpdateHook(type, dbName, tableName, rowId)
    }

    override fun createChapterTable(bookId: String) {
        super.createChapterTable(bookId)
    }

    override fun deleteBook(bookId: String) {
        super.deleteBook(bookId)
    }

    override fun createBook(bookId: String, title: String, chapterCount: Int, type: ReaderStorage.BookType) {
        super.createBook(bookId, title, chapterCount, type)
    }

    /**
     * Nothing is written, because the setting getter derives every story value again on each read.
     */
    override fun saveSetting(setting: ReaderSetting) {
        // do nothing
    }

    override fun getVersion(bookId: String): String? {
        return super.getVersion(bookId)
    }

    override fun deleteChapters(bookId: String, chapterUids: List<Int>) {
        super.deleteChapters(bookId, chapterUids)
    }

    override fun cleanupChapter(bookId: String, chapterUids: IntArray) {
        super.cleanupChapter(bookId, chapterUids)
    }

    override fun getContent(bookId: String, chapters: List<ChapterIndex>, start: Int, end: Int, paraIdx: Int, insertTitle: SparseBooleanArray, rawInChar: Boolean): ByteArray {
        return super.getContent(bookId, chapters, start, end, paraIdx, insertTitle, rawInChar)
    }

    override fun loadStyle(sequence: Int): EPubParser.StyleList {
        return super.loadStyle(sequence)
    }

    override fun getStyle(sequence: Int): List<Deque<PropertyValue>> {
        return super.getStyle(sequence)
    }

    override fun getContent(bookId: String, chapterUid: Int, start: Int, end: Int): ByteArray {
        return super.getContent(bookId, chapterUid, start, end)
    }

    /**
     * The chapter cache loader calls this on a miss, after registering the book's hash.
     */
    override fun loadChapterList(bookId: String): Pair<SparseArray<ChapterIndex>, CopyOnWriteArrayList<ChapterIndex>> {
        return super.loadChapterList(bookId)
    }

    override fun getIndex(bookId: String, index: ChapterIndex, start: Int, end: Int): List<Array<IntArray>> {
        return super.getIndex(bookId, index, start, end)
    }

    override fun getAnchorAndTagPos(bookId: String, chapterUid: Int): kotlin.Pair<Map<String, Anchor>, ChapterIndex.PosPair?> {
        return super.getAnchorAndTagPos(bookId, chapterUid)
    }

    override fun getLastRead(bookId: String): BookProgressInfo? {
        return super.getLastRead(bookId)
    }

    /**
     * The block gets the Cursor that the base implementation produces; no story-specific step is
     * added.
     */
    override fun getRawChapterInfo(bookId: String, chapterUid: Int, block: (Cursor) -> Unit) {
        super.getRawChapterInfo(bookId, chapterUid, block)
    }

    companion object {
        /**
         * The tag reads "BookStorage" even though the class handles stories.
         */
        const val TAG = "BookStorage"

        /**
         * Created when the companion is initialised; sharedInstance returns this same object on
         * every call.
         */
        private val instance: StoryStorage = StoryStorage()

        fun sharedInstance(): StoryStorage {
            return instance
        }
    }
}

/**
 * The story books' chapter storage as the reader screen (BookFragment) takes it: the new
 * storage.ReaderStorage, with what StoryStorage above does for stories - chapters in "story_"
 * tables (one book's list cached at a time), story paths for the style index and the chapter
 * data, the story font level and its own page size in the setting (settings are not saved), and
 * reading progress that only moves forward.
 */
object StoryReaderStorage : com.tencent.calvaza.storage.ReaderStorage {
    /**
     * Same role as the page size fields in StoryStorage. Only updatePageWidthHeight writes them,
     * and the setting getter reads them.
     */
    private var pageWidth: Int = 0
    private var pageHeight: Int = 0

    /**
     * Guava's maximumSize(1) keeps about one book's chapter list, so asking for a second book id
     * loads that book and lets the earlier entry be evicted.
     */
    private val chapterCache: LoadingCache<String, Pair<SparseArray<ChapterIndexInterface>, CopyOnWriteArrayList<ChapterIndexInterface>>> =
            CacheBuilder.newBuilder()
                    .maximumSize(1)
                    .build(object : CacheLoader<String, Pair<SparseArray<ChapterIndexInterface>, CopyOnWriteArrayList<ChapterIndexInterface>>>() {
                        override fun load(bookId: String): Pair<SparseArray<ChapterIndexInterface>, CopyOnWriteArrayList<ChapterIndexInterface>> {
                            // Registers the book id under the hash its table name ends with first.
                            BKDRMap[Hashes.BKDRHashPositiveInt(bookId)] = bookId
                            return loadChapterList(bookId)
                        }
                    })

    override val isStoryStorage: Boolean
        get() = true

    override val chapterPrefix: String
        get() = "story_"

    override val chapterListCache: LoadingCache<String, Pair<SparseArray<ChapterIndexInterface>, CopyOnWriteArrayList<ChapterIndexInterface>>>
        get() = chapterCache

    /**
     * The base setting is read once into base before the new ReaderSetting is filled. The story
     * values are then laid over the copy, as in StoryStorage, on every read.
     */
    override val setting: ReaderSettingInterface
        get() {
            val base = super.setting
            return NewReaderSetting().apply {
                convertFrom(base)
                pageHeight = this@StoryReaderStorage.pageHeight
                pageWidth = this@StoryReaderStorage.pageWidth
                fontName = StoryDetailBookFragment.FONT_NAME
                fontSize = AccountSettingManager.getInstance().getStoryFontLevel()
                screenOrientation = 1
                isIndentFirstLine = false
            }
        }

    /**
     * The suffix matches the key that the cache loader puts in BKDRMap, so the table name and the
     * map stay in step.
     */
    override fun getChapterTableName(bookId: String): String {
        return chapterPrefix + Hashes.BKDRHashPositiveInt(bookId)
    }

    /**
     * Here the argument is a chapterUid, and it is passed to StoryPath as it is.
     */
    override fun getStyleIndexPath(bookId: String, chapterUid: Int): String {
        return StoryPath.getStoryStyleIndexPath(bookId, chapterUid)
    }

    override fun clearChapterData(bookId: String, chapterUid: Int) {
        StoryPath.deleteChapterData(bookId, chapterUid)
    }

    /** The orientation is not used; true only when the size changed. */
    override fun updatePageWidthHeight(orientation: Int, size: Size): Boolean {
        // Starting from 0x0, a size of 1080x1920 returns true and stores it; a second call with
        // 1080x1920 returns false.
        val changed = size.width != pageWidth || size.height != pageHeight
        pageHeight = size.height
        pageWidth = size.width
        return changed
    }

    /** Story settings come from the account's story font level and the page size. */
    override fun saveSetting(setting: ReaderSettingInterface) {
    }

    /**
     * Progress only moves forward: a position before the stored one is dropped (an equal one is
     * saved); with nothing stored, or a stored chapter index that cannot be found, it is saved.
     */
    override fun saveLastRead(bookId: String, chapterUid: Int, chapterIdx: Int, position: Int, pageOffset: Int, updateTime: Date?) {
        val oldLastReadInfo = getLastRead(bookId)
        if (oldLastReadInfo == null) {
            super.saveLastRead(bookId, chapterUid, chapterIdx, position, pageOffset, updateTime)
            return
        }
        // A stored index of -2 is resolved through the sequence of the chapter with the stored
        // chapterUid. If no such chapter exists, it stays -2, and the check below then drops the
        // new position.
        var oldIdx = oldLastReadInfo.chapterIdx
        if (oldIdx == -2) {
            oldIdx = getChapter(bookId, oldLastReadInfo.chapterUid)?.sequence ?: -2
        }
        // Only position is compared with the stored chapterOffset; pageOffset and updateTime are
        // forwarded without being checked. With chapter 3 at 500 stored, (3, 499) is dropped and
        // (3, 500) is saved.
        if (oldIdx != -2 && (chapterIdx > oldIdx || (chapterIdx == oldIdx && position >= oldLastReadInfo.chapterOffset))) {
            super.saveLastRead(bookId, chapterUid, chapterIdx, position, pageOffset, updateTime)
        }
    }
}
