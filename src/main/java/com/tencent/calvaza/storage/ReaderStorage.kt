/*
 * Keeps per-book chapter metadata in SQLite, with one chapter table per book built from the
 * templates in the companion's init. Rows fill in stages: addChapter stores identity fields and a
 * JSON snapshot of the reader layout, and the update* methods later write length, lines, pages,
 * style and salt. Reads mostly go through chapterListCache, whose entries come from
 * loadChapterList, and chapterUpdateHook keeps cached entries in step with row changes. Book-level
 * data such as settings, progress, styles and content bytes is delegated to the
 * ReaderSQLiteStorage singleton, which also backs the database properties. Writes run in a
 * non-exclusive transaction ended in finally, so a throwing write never reaches
 * setTransactionSuccessful.
 */
package com.tencent.calvaza.storage

import android.content.ContentValues
import android.util.Log
import android.util.SparseArray
import android.util.SparseBooleanArray
import com.alibaba.fastjson.JSON
import com.google.common.base.Joiner
import com.google.common.base.Strings
import com.google.common.cache.LoadingCache
import com.google.common.collect.FluentIterable
import com.google.common.primitives.Ints
import com.galvito.cssparser.PropertyValue
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.model.customize.Anchor
import com.tencent.calvaza.reader.parser.epub.StyleList
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.setting.ChapterSetting
import com.tencent.calvaza.storage.setting.ChapterSettingInterface
import com.tencent.calvaza.storage.setting.ReaderSettingInterface
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.nio.CharBuffer
import java.util.ArrayList
import java.util.Date
import java.util.Deque
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.Pair
import moai.core.utilities.Indexes
import moai.core.utilities.structure.Size
import moai.io.Caches
import okio.Buffer
import okio.ByteString

/**
 * Implementers supply only chapterListCache, chapterPrefix, getChapterTableName, getStyleIndexPath
 * and isStoryStorage. Every other member has a default body here.
 */
interface ReaderStorage : ReaderStorageInterface {
    companion object {
        const val TAG = "ReaderStorage"

        /**
         * Maps the numeric suffix of a chapter table name back to its bookId. chapterUpdateHook
         * does nothing for a table whose suffix has no entry here.
         */
        val BKDRMap = SparseArray<String>()

        /**
         * These are String.format templates. The table and delete templates take the table name,
         * and the two index templates take the bookId first and then the table name.
         */
        private val sqlCreateTableChapter: String
        private val sqlCreateIndexChapterSalt: String
        private val sqlCreateIndexChapterSequence: String
        private val sqlDeleteAllChapters: String
        private val sqlDeleteChapterByChapterUid: String

        /**
         * fieldId is declared "integer primary key", which in SQLite aliases the rowid. So the
         * rowId that chapterUpdateHook receives is the chapterUid itself.
         */
        init {
            val chapterTable = ChapterTable
            val sb = StringBuilder()
            sb.append("create table if not exists %s (").append(chapterTable.fieldId).append(" integer primary key, ")
            sb.append(chapterTable.fieldSequence).append(" integer, ")
            sb.append(chapterTable.fieldTitle).append(" varchar, ")
            sb.append(chapterTable.fieldLength).append(" integer, ")
            sb.append(chapterTable.fieldWordCount).append(" integer, ")
            sb.append(chapterTable.fieldConfig).append(" varchar, ")
            sb.append(chapterTable.fieldLines).append(" blob, ")
            sb.append(chapterTable.fieldPages).append(" blob, ")
            sb.append(chapterTable.fieldPagesInChar).append(" blob, ")
            sb.append(chapterTable.fieldPagesInIndex).append(" blob, ")
            sb.append(chapterTable.fieldSalt).append(" blob, ")
            sb.append(chapterTable.fieldStyle).append(" blob, ")
            sb.append(chapterTable.fieldTranslateTitle).append(" varchar)")
            sqlCreateTableChapter = sb.toString()
            // Index names carry the bookId so each book's table gets its own index names. Together
            // with "if not exists", this lets createChapterTable run again on an existing table
            // without error.
            sqlCreateIndexChapterSalt = "create index if not exists chapter_index_salt_%s on %s (" + chapterTable.fieldSalt + ')'
            sqlCreateIndexChapterSequence = "create index if not exists chapter_index_sequence_%s on %s (" + chapterTable.fieldSequence + ')'
            sqlDeleteAllChapters = "delete from %s"
            sqlDeleteChapterByChapterUid = "delete from %s where " + chapterTable.fieldId + " = ? "
        }

        /**
         * The EPUB check runs before the JSON check. Any format the book helper claims as neither,
         * including null if the helper rejects it, is treated as TXT.
         */
        fun type(format: String?): BookType {
            return if (ServiceHolder.getBookHelper().isEPUB(format)) {
                BookType.EPUB
            } else if (ServiceHolder.getBookHelper().isJSON(format)) {
                BookType.JSON
            } else {
                BookType.TXT
            }
        }
    }

    /**
     * In each value, first maps chapter id to chapter and second lists the same chapter objects in
     * sequence order. Code that removes a chapter must touch both, as chapterUpdateHook does.
     */
    override val chapterListCache: LoadingCache<String, android.util.Pair<SparseArray<ChapterIndexInterface>, CopyOnWriteArrayList<ChapterIndexInterface>>>

    override val chapterPrefix: String

    override fun getChapterTableName(bookId: String): String

    /**
     * Existing rows are updated first, so their length, pages, salt, word count and config are
     * kept and only id, sequence and titles change. A full row is written only when that update
     * affects zero rows.
     */
    override fun addChapter(bookId: String, chapterUid: Int, sequence: Int, wordCount: Int, title: String, translateTitle: String, translateMode: String) {
        val database = writableDatabase
        database.beginTransactionNonExclusive()
        try {
            val chapterTableName = getChapterTableName(bookId)
            if (database.update(chapterTableName, ContentValues().apply {
                        put(ChapterTable.fieldId, chapterUid)
                        put(ChapterTable.fieldSequence, sequence)
                        put(ChapterTable.fieldTitle, title)
                        put(ChapterTable.fieldTranslateTitle, translateTitle)
                    }, ChapterTable.fieldId + "=?", arrayOf(chapterUid.toString())) == 0) {
                // Snapshots the current reader layout (fonts, size, weight, indent, page size)
                // plus translateMode into a ChapterSetting. It is stored as JSON in the config
                // column and parsed back by loadChapterList and updateChapter.
                val readerSetting = ReaderSQLiteStorage.sharedInstance()!!.setting
                val configFont = readerSetting.fontName
                val fontVersion = StorageModule.getFontVersion(configFont)
                val fontConfig = ChapterSetting().also {
                    it.enFontName = readerSetting.enFontName
                    it.fontName = configFont
                    it.fontSize = readerSetting.fontSize
                    it.fontVersion = fontVersion
                    it.fontWeight = readerSetting.fontWeight
                    it.enableTextIndent = readerSetting.isIndentFirstLine
                    it.layoutWidth = readerSetting.pageWidth
                    it.layoutHeight = readerSetting.pageHeight
                    it.translateMode = translateMode
                }
                // The update above found no row with this id, so this writes a fresh row. Columns
                // not set here (length, lines, pages, salt, style) start as NULL.
                database.replace(chapterTableName, null, ContentValues().apply {
                    put(ChapterTable.fieldId, chapterUid)
                    put(ChapterTable.fieldSequence, sequence)
                    put(ChapterTable.fieldTitle, title)
                    put(ChapterTable.fieldTranslateTitle, translateTitle)
                    put(ChapterTable.fieldWordCount, wordCount)
                    put(ChapterTable.fieldConfig, JSON.toJSONString(fontConfig))
                })
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        WeTeX.WTLog.longLog(TAG, "addChapter:${bookId}:${chapterUid}:${title}")
    }

    /**
     * The table name is chapterPrefix followed by a number. For example, with a prefix "c_" the
     * table "c_42" resolves through BKDRMap[42]. A suffix that is not an integer makes toInt throw
     * before the try block, so that exception reaches the caller.
     */
    override fun chapterUpdateHook(type: SQLiteDatabase.HookType, dbName: String, tableName: String, rowId: Int) {
        if (tableName.startsWith(chapterPrefix)) {
            val number = tableName.substring(chapterPrefix.length)
            val numberValue = number.toInt()
            val bookId = BKDRMap[numberValue]
            if (null != bookId) {
                try {
                    // Acts only when the book's chapters are cached. For a known row, a DELETE
                    // drops it from both map and list, and any other change refreshes the object
                    // in place through updateChapter. An empty list or an unknown rowId, such as a
                    // newly inserted chapter, invalidates the entry so the next read reloads it.
                    chapterListCache.getIfPresent(bookId)?.apply {
                        val cii = first[rowId]
                        if (second.size > 0 && null != cii) {
                            if (type == SQLiteDatabase.HookType.DELETE) {
                                first.remove(rowId)
                                second.remove(cii)
                            } else {
                                updateChapter(bookId, cii)
                            }
                        } else {
                            chapterListCache.invalidate(bookId)
                        }
                    }
                } catch (e: Exception) {
                    WeTeX.WTLog.assertLog(TAG, "updateChapter failed: ${bookId}", e)
                    chapterListCache.invalidate(bookId)
                }
            }
        }
    }

    /**
     * Deletes every row whose id is not among chapterUids, keeping only the listed chapters. An
     * empty array gives "not in ()", which SQLite treats as true for every row, so all chapters
     * go. There is no catch here, so an error rolls back, propagates and skips the log.
     */
    override fun cleanupChapter(bookId: String, chapterUids: IntArray) {
        val database = writableDatabase
        database.beginTransactionNonExclusive()
        val cleaned: Int
        try {
            cleaned = database.delete(getChapterTableName(bookId), ChapterTable.fieldId + " not in (${Ints.join(",", *chapterUids)})", null)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        WeTeX.WTLog.longLog(TAG, "cleanupChapter bookId:$bookId chapterId not in:${Ints.join(",", *chapterUids)}, cleaned: $cleaned")
    }

    override fun clearCssCache(id: Int) {
        ReaderSQLiteStorage.sharedInstance()!!.clearCssCache(id)
    }

    override fun createBook(bookId: String, title: String, version: Int, type: BookType) {
        ReaderSQLiteStorage.sharedInstance()!!.createBook(bookId, title, version, type)
    }

    /**
     * Uses the singleton's writable database directly. Because every statement uses "if not
     * exists", this is safe to call before any write that needs the table, as resetKey does.
     */
    override fun createChapterTable(bookId: String) {
        ReaderSQLiteStorage.sharedInstance()!!.writableDatabase.apply {
            beginTransactionNonExclusive()
            try {
                val chapterTableName = getChapterTableName(bookId)
                execSQL(String.format(sqlCreateTableChapter, chapterTableName))
                execSQL(String.format(sqlCreateIndexChapterSalt, bookId, chapterTableName))
                execSQL(String.format(sqlCreateIndexChapterSequence, bookId, chapterTableName))
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
            WeTeX.WTLog.log(Log.INFO, TAG, "createChapterTable:${bookId}")
        }
    }

    /**
     * Empties the table but keeps it and its indexes.
     */
    override fun deleteAllChapter(bookId: String) {
        ReaderSQLiteStorage.sharedInstance()!!.writableDatabase.apply {
            beginTransactionNonExclusive()
            try {
                val chapterTableName = getChapterTableName(bookId)
                execSQL(String.format(sqlDeleteAllChapters, chapterTableName))
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
            WeTeX.WTLog.log(Log.INFO, TAG, "deleteAllChapter:${bookId}")
        }
    }

    override fun deleteBook(bookId: String) {
        ReaderSQLiteStorage.sharedInstance()!!.deleteBook(bookId)
    }

    /**
     * Errors are caught and logged, and the transaction then ends without success, so nothing is
     * deleted. The info log below is written either way.
     */
    override fun deleteChapter(bookId: String, chapterUid: Int) {
        val database = writableDatabase
        database.beginTransactionNonExclusive()
        try {
            val chapterTableName = getChapterTableName(bookId)
            database.execSQL(String.format(sqlDeleteChapterByChapterUid, chapterTableName), arrayOf(chapterUid.toString()))
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "Error deleteChapter: " + e)
        } finally {
            database.endTransaction()
        }
        WeTeX.WTLog.log(Log.INFO, TAG, "deletChapter bookId:${bookId} chapterUid:${chapterUid}")
    }

    /**
     * Ids are joined with commas into an IN list, so an empty list matches no rows. If the delete
     * throws, cleaned stays 0 and the log still runs.
     */
    override fun deleteChapters(bookId: String, chapterUids: List<Int>) {
        val database = writableDatabase
        database.beginTransactionNonExclusive()
        var cleaned = 0
        try {
            cleaned = database.delete(getChapterTableName(bookId), ChapterTable.fieldId + " in (${Joiner.on(",").join(chapterUids)})", null);
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "Error deleteChapters:" + e);
        } finally {
            database.endTransaction()
        }
        WeTeX.WTLog.longLog(TAG, "cleanupChapter bookId:$bookId chapterId in:${Joiner.on(",").join(chapterUids)} cleaned: $cleaned")
    }

    /**
     * Reads the tag position index and then the anchor index from the chapter's index file at
     * getStyleIndexPath. Any exception, such as a missing file, is swallowed and whatever was
     * gathered is returned. For example, a failure on anchors still returns the tag positions with
     * an empty map.
     */
    override fun getAnchorAndTagPos(bookId: String, chapterUid: Int): Pair<Map<String, Anchor>, PosPair?> {
        val map = mutableMapOf<String, Anchor>()
        var posPair: PosPair? = null
        try {
            StoreIndexFileInputStream(bookId, chapterUid, getStyleIndexPath(bookId, chapterUid)).use {
                posPair = it.readTagPosIndex()
                val anchors = it.readAnchorPosIndex()
                if (null != anchors && !anchors.isEmpty()) {
                    val keys = anchors.keys
                    for (key in keys) {
                        val anchor = anchors.getObject(key, Anchor::class.java)
                        map.put(key, anchor)
                    }
                }
            }
        } catch (e: Exception) {
        }
        return Pair(map, posPair)
    }

    override fun getChapter(bookId: String, chapterUid: Int): ChapterIndexInterface? {
        // Scans the cached sequence-ordered list, loading it through the cache if needed, and
        // returns null when no chapter has this id.
        return FluentIterable.from(listChapter(bookId)).firstMatch {
            it?.id == chapterUid
        }.orNull()
    }

    override fun getContent(bookId: String, chapterUid: Int, start: Int, length: Int): ByteArray {
        // start and length are offsets inside this chapter. The chapter's salt from getKey is
        // passed along for the singleton's read.
        return ReaderSQLiteStorage.sharedInstance()!!.getContent(bookId, chapterUid, start, length, getKey(bookId, chapterUid));
    }

    /**
     * Gathers bytes across chapters starting at fromChapter. Each chapter covers [offset, offset +
     * actualLength), and chapters that do not contain begin are skipped. Example: A at offset 0
     * with length 100, B at offset 100 with length 50, start 90 and length 30. A yields 10 bytes,
     * so begin becomes 100 and left becomes 20. B then starts exactly at begin and yields 20
     * bytes, and the loop ends.
     */
    override fun getContent(bookId: String, chapters: List<ChapterIndexInterface>, fromChapter: Int, start: Int, length: Int, insertTitle: SparseBooleanArray, defaultInsertTitle: Boolean): ByteArray {
        val buffer = Buffer()
        var begin = start
        var left = length
        val size = chapters.size
        for (index in fromChapter until size) {
            val chapter = chapters[index]
            if (begin in chapter.offset until chapter.offset + chapter.actualLength) {
                // Title bytes go in only when reading starts exactly at the chapter start.
                // insertTitle falls back to defaultInsertTitle for ids it does not hold. Title
                // bytes are not counted against length.
                if (begin == chapter.offset && insertTitle[chapter.id, defaultInsertTitle]) {
                    buffer.write(chapter.prefix.toByteArray())
                    buffer.write(chapter.title.toByteArray())
                }
                val position = begin - chapter.offset
                // Reads no further than the chapter's length and no more than is still wanted.
                val available = Math.min(chapter.length - position, left)
                buffer.write(getContent(bookId, chapter.id, position, available))
                // Both branches advance by available. Only when this chapter covered everything
                // still wanted does the loop stop.
                if (left > available) {
                    begin += available
                    left -= available
                } else {
                    begin += available
                    left -= available
                    break
                }
            }
        }
        return buffer.readByteArray()
    }

    override fun getIndex(bookId: String, index: ChapterIndexInterface, pageStart: Int, length: Int): List<Array<IntArray>> {
        return ReaderSQLiteStorage.sharedInstance()!!.getIndex(bookId, index, pageStart, length)
    }

    /**
     * Reads the salt column for one chapter. When no row matches, Caches' empty byte array is
     * returned. Otherwise the stored blob is returned, which resetKey sets to zero bytes.
     */
    override fun getKey(bookId: String, id: Int): ByteArray? {
        var salt = Caches.emptyBytes()

        val database = readableDatabase
        val sql = "select ${ChapterTable.fieldSalt} from %s where ${ChapterTable.fieldId}=?"

        val chapterTableName = getChapterTableName(bookId)
        val cursor = database.rawQuery(String.format(sql, chapterTableName), arrayOf(id.toString()))
        cursor?.use {
            if (it.moveToFirst()) {
                salt = it.getBlob(0)
            }
        }

        return salt
    }

    override fun getLastRead(bookId: String): BookProgressInfo? {
        return ReaderSQLiteStorage.sharedInstance()!!.getLastRead(bookId)
    }

    override val readableDatabase: SQLiteDatabase
        get() {
            return ReaderSQLiteStorage.sharedInstance()!!.readableDatabase
        }

    override val setting: ReaderSettingInterface
        get() {
            return ReaderSQLiteStorage.sharedInstance()!!.setting
        }

    override fun getStyle(id: Int): List<Deque<PropertyValue>> {
        return ReaderSQLiteStorage.sharedInstance()!!.getStyle(id)
    }

    /**
     * Decodes the style blob written by updateStyleId with Indexes.decodeHaffman. If there is no
     * row or the column is NULL, the result is Caches' empty int array.
     */
    override fun getStyleIds(bookId: String, chapterUid: Int): IntArray {
        var styleIds = Caches.emptyInts()

        val sql = "select ${ChapterTable.fieldStyle} from %s where ${ChapterTable.fieldId}=?"
        val readableDatabase = ReaderSQLiteStorage.sharedInstance()!!.readableDatabase
        val cursor = readableDatabase.rawQuery(
                String.format(sql, getChapterTableName(bookId)),
                arrayOf(chapterUid.toString()))
        cursor?.use { c ->
            if (c.moveToFirst()) {
                val blob = c.getBlob(0)
                if (null != blob) {
                    styleIds = Indexes.decodeHaffman(blob)
                }
            }
        }

        return styleIds
    }

    /**
     * Fills the style index, tag types, style attrs and style attr index from the chapter's index
     * file, in that order. On any exception the fields already read stay set and the rest keep
     * StyleIndex's defaults.
     */
    override fun getStyleIndex(bookId: String, chapterUid: Int): StyleIndex {
        val styleIndex = StyleIndex()
        try {
            StoreIndexFileInputStream(bookId, chapterUid, getStyleIndexPath(bookId, chapterUid)).use {
                styleIndex.styleIndex = it.readStyleIndex()
                styleIndex.tagType = it.readTagTypeIndex()
                styleIndex.styleAttrs = it.readStyleAttr()
                styleIndex.styleAttr = it.readStyleAttrIndex()
            }
        } catch (e: Exception) {
        }
        return styleIndex
    }

    override fun getStyleIndexPath(bookId: String, chapterUid: Int): String

    override fun getVersion(bookId: String): String? {
        return ReaderSQLiteStorage.sharedInstance()!!.getVersion(bookId)
    }

    override val writableDatabase: SQLiteDatabase
        get() {
            return ReaderSQLiteStorage.sharedInstance()!!.writableDatabase
        }

    override fun invalidateChapter(bookId: String) {
        // The next listChapter or getChapter call reloads this book through the cache's loader.
        chapterListCache.invalidate(bookId)
    }

    override fun isChapterDownload(bookId: String, chapterUid: Int): Boolean {
        return File(PathStorage.getDownloadPath(bookId, chapterUid)).exists();
    }

    /**
     * Returns true only when the book's chapter table has at least one row. A missing table makes
     * rawQuery throw, which is logged and reported as false, and a null cursor also gives false.
     */
    override fun isChapterListDownload(bookId: String): Boolean {
        try {
            ReaderSQLiteStorage.sharedInstance()!!.readableDatabase.run {
                val sql = String.format("select count(*) from %s", getChapterTableName(bookId))
                return rawQuery(sql, null)?.use {
                    return it.moveToFirst() && it.getInt(0) != 0
                } ?: false
            }
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "Error loadChapterList:" + e);
            return false
        }
    }

    /**
     * When the book is cached, only the cached chapter is checked, and an id missing from the
     * cache returns false without a query. A cached chapter needs a downloaded file, positive
     * length and isReady().
     */
    override fun isChapterReady(bookId: String, chapterUid: Int): Boolean {
        val cacheValue = chapterListCache.getIfPresent(bookId)
        if (null != cacheValue) {
            val cii = cacheValue.first[chapterUid]
            return null != cii && cii.isChapterDownload && cii.length > 0 && cii.isReady()
        }
        return try {
            // The uncached path checks only the row. A bare length column in WHERE is true when it
            // is nonzero, and length(pages) > 0 excludes both NULL and empty page blobs. This path
            // does not check the download file.
            val sql = "select ${ChapterTable.fieldId} from %s where ${ChapterTable.fieldId} = ? and ${ChapterTable.fieldLength} and length(${ChapterTable.fieldPages}) > 0"
            ReaderSQLiteStorage.sharedInstance()!!.readableDatabase.run {
                return rawQuery(String.format(sql, getChapterTableName(bookId)), arrayOf(chapterUid.toString()))?.use {
                    it.count > 0
                } ?: false
            }
        } catch (ignore: Exception) {
            false
        }
    }

    override val isStoryStorage: Boolean

    override fun listChapter(bookId: String): MutableList<ChapterIndexInterface> {
        // getUnchecked loads on a miss. The returned list is the cached CopyOnWriteArrayList
        // itself, so callers see later in-place changes, such as rows removed by
        // chapterUpdateHook.
        return chapterListCache.getUnchecked(bookId).second
    }

    /**
     * Builds both halves of a cache entry from one query ordered by sequence. The cursor indexes
     * used below follow the select list: 0 id, 1 sequence, 2 title, 3 length, 4 wordCount, 5
     * lines, 6 pages, 7 pagesInChar, 8 pagesInIndex, 9 config, 10 style, 11 salt, 12
     * translateTitle.
     */
    override fun loadChapterList(bookId: String): android.util.Pair<SparseArray<ChapterIndexInterface>, CopyOnWriteArrayList<ChapterIndexInterface>> {
        val sql = "select ${ChapterTable.fieldId},${ChapterTable.fieldSequence},${ChapterTable.fieldTitle}," +
                "${ChapterTable.fieldLength},${ChapterTable.fieldWordCount}," +
                "${ChapterTable.fieldLines},${ChapterTable.fieldPages},${ChapterTable.fieldPagesInChar},${ChapterTable.fieldPagesInIndex}," +
                "${ChapterTable.fieldConfig},${ChapterTable.fieldStyle},${ChapterTable.fieldSalt},${ChapterTable.fieldTranslateTitle} " +
                "from %s order by sequence asc"
        // Created outside the try so the catch can return it too. On that path it may already hold
        // chapters while the list returned with it is empty.
        val map = SparseArray<ChapterIndexInterface>();

        return try {
            ReaderSQLiteStorage.sharedInstance()!!.readableDatabase.run {
                rawQuery(String.format(sql, getChapterTableName(bookId)), null)?.use { cursor ->
                    val count = cursor.count
                    ArrayList<ChapterIndexInterface>(count).also { chapters ->
                        for (i in 0 until cursor.count) {
                            // A position the cursor cannot reach ends the loop, returning the
                            // chapters read so far.
                            if (cursor.moveToPosition(i)) {
                                // a broken row is reported and skipped
                                val lines = try {
                                    cursor.getBlob(5)
                                } catch (e: Exception) {
                                    WRCrashReport.reportToRDM("getBlob cursor i:$i pos:${cursor.position} count:${cursor.count} bookId:$bookId oriCount:$count")
                                    continue
                                }
                                val pages = cursor.getBlob(6)
                                val pagesInChar = cursor.getBlob(7)
                                val pagesInIndex = cursor.getBlob(8)
                                val styleIds = cursor.getBlob(10)
                                val id = cursor.getInt(0)
                                var anchor: Map<String, Anchor>? = null
                                var tagPos: PosPair? = null
                                // Anchors and tag positions are read from the index file only for
                                // rows that already have pages.
                                if (pages != null) {
                                    val anchorAndTagPos = getAnchorAndTagPos(bookId, id)
                                    anchor = anchorAndTagPos.first
                                    tagPos = anchorAndTagPos.second
                                }
                                val length = cursor.getInt(3)
                                val wordCount = cursor.getInt(4)
                                var setting = JSON.parseObject(cursor.getString(9), ChapterSetting::class.java)
                                var correct = false
                                // The page arrays are trusted only when the config names an index
                                // file that exists and whose available() byte count, on a fresh
                                // stream, equals indexLength. For example, an indexLength of 2048
                                // with a 1024-byte file leaves all three page arrays empty. Lines
                                // are decoded either way.
                                if (setting != null && !Strings.isNullOrEmpty(setting.indexPath) && File(setting.indexPath).exists()) {
                                    try {
                                        FileInputStream(setting.indexPath).use {
                                            correct = setting.indexLength == it.available()
                                        }
                                    } catch (e: IOException) {
                                    }
                                }
                                val sequence = cursor.getInt(1)
                                val indexLines = if (lines != null) Indexes.decodeIndex(lines) else Caches.emptyInts()
                                val indexPages = if (correct && pages != null) Indexes.decodeIndex(pages) else IntArray(0)
                                val indexPagesInChar = if (correct && pagesInChar != null) Indexes.decodeIndex(pagesInChar) else IntArray(0)
                                val indexPagesInIndex = if (correct && pagesInIndex != null) Indexes.decodeIndex(pagesInIndex) else IntArray(0)
                                val title = cursor.getString(2)
                                val downloadPath = PathStorage.getDownloadPath(bookId, id)
                                // Download state is checked from the file at load time. A cached
                                // chapter sees a later download only through updateChapter.
                                val isDownload = File(downloadPath).exists()
                                val decodedStyleIds = if (styleIds != null) Indexes.decodeHaffman(styleIds) else Caches.emptyInts()
                                val translateTitle = cursor.getString(12)
                                val chapter = ChapterIndex(bookId, id, sequence, indexPages, indexPagesInChar, indexPagesInIndex,
                                        indexLines, title, length, isDownload, wordCount, setting, decodedStyleIds, tagPos, anchor, translateTitle)
                                chapters.add(chapter)
                                map.put(chapter.id, chapter)
                            } else {
                                break
                            }
                        }
                    }.run {
                        // The ArrayList is copied into a CopyOnWriteArrayList. Returning from
                        // inside use closes the cursor first.
                        return android.util.Pair.create(map, CopyOnWriteArrayList(this));
                    }
                }

                // Reached when rawQuery returns a null cursor.
                return android.util.Pair.create(map, CopyOnWriteArrayList<ChapterIndexInterface>())
            }
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "Error loadChapterList:" + e);
            return android.util.Pair.create(map, CopyOnWriteArrayList<ChapterIndexInterface>())
        }
    }

    override fun loadStyle(id: Int): StyleList {
        return ReaderSQLiteStorage.sharedInstance()!!.loadStyle(id)
    }

    /**
     * Creates the table if needed, then stores a zero-length salt for the chapter. A missing row
     * affects zero rows, which is logged, but the transaction still commits.
     */
    override fun resetKey(bookId: String, chapterUid: Int) {
        createChapterTable(bookId)
        val database = writableDatabase
        database.beginTransactionNonExclusive()
        try {
            val chapterTableName = getChapterTableName(bookId)
            database.update(
                chapterTableName,
                ContentValues().apply {
                    put(ChapterTable.fieldSalt, byteArrayOf())
                },
                "${ChapterTable.fieldId}=?",
                arrayOf(chapterUid.toString())
            ).also { affectRow ->
                if (affectRow == 0) {
                    WeTeX.WTLog.ossLog("failed_write_encrypt_key")
                }
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun saveLastRead(bookId: String, chapterUid: Int, chapterIdx: Int, position: Int, pageOffset: Int, updateTime: Date?) {
        ReaderSQLiteStorage.sharedInstance()!!.saveLastRead(bookId, chapterUid, chapterIdx, position, pageOffset, updateTime)
    }

    override fun saveSetting(setting: ReaderSettingInterface) {
        ReaderSQLiteStorage.sharedInstance()!!.saveSetting(setting)
    }

    /**
     * Rereads one row and refreshes the given chapter object in place, so the same object held by
     * the cache's map and list shows the new data. It uses the same decoding rules as
     * loadChapterList, and nothing happens when the row is absent. Cursor indexes: 0 length, 1
     * wordCount, 2 lines, 3 pages, 4 pagesInChar, 5 pagesInIndex, 6 config, 7 style, 8 salt.
     */
    override fun updateChapter(bookId: String, index: ChapterIndexInterface) {
        val database = ReaderSQLiteStorage.sharedInstance()!!.readableDatabase;
        val sql = "select ${ChapterTable.fieldLength},${ChapterTable.fieldWordCount}," +
                "${ChapterTable.fieldLines},${ChapterTable.fieldPages},${ChapterTable.fieldPagesInChar},${ChapterTable.fieldPagesInIndex}," +
                "${ChapterTable.fieldConfig},${ChapterTable.fieldStyle},${ChapterTable.fieldSalt} " +
                "from %s where ${ChapterTable.fieldId}=?";
        val table = getChapterTableName(bookId)
        database.rawQuery(String.format(sql, table), arrayOf(index.id.toString()))?.use {
            if (it.moveToFirst()) {
                val lines = it.getBlob(2)
                val pages = it.getBlob(3)
                val pagesInChar = it.getBlob(4)
                val pagesInIndex = it.getBlob(5)
                val styleIds = it.getBlob(7)
                var anchor: Map<String, Anchor>? = null
                var tagPos: PosPair? = null
                if (pages != null) {
                    val anchorAndTagPos = getAnchorAndTagPos(bookId, index.id)
                    anchor = anchorAndTagPos.first
                    tagPos = anchorAndTagPos.second
                }
                val length = it.getInt(0)
                val wordCount = it.getInt(1)
                var setting = JSON.parseObject(it.getString(6), ChapterSetting::class.java)
                var correct = false
                if (setting != null && !Strings.isNullOrEmpty(setting.indexPath) && File(setting.indexPath).exists()) {
                    try {
                        FileInputStream(setting.indexPath).use { inputStream ->
                            correct = setting.indexLength == inputStream.available()
                        }
                    } catch (e: IOException) {
                    }
                }
                // When the stored index file checks out and differs from the one the chapter
                // currently points at, the chapter's old file is deleted. This is skipped for the
                // book returned by accountSettingManager.readingBookId.
                if (correct) {
                    if (setting.indexPath != index.indexPath && bookId != ServiceHolder.accountSettingManager.readingBookId) {
                        File(index.indexPath).delete()
                    }
                }
                val indexLines = if (lines != null) Indexes.decodeIndex(lines) else Caches.emptyInts()
                val indexPages = if (correct && pages != null) Indexes.decodeIndex(pages) else IntArray(0)
                val indexPagesInChar = if (correct && pagesInChar != null) Indexes.decodeIndex(pagesInChar) else IntArray(0)
                val indexPagesInIndex = if (correct && pagesInIndex != null) Indexes.decodeIndex(pagesInIndex) else IntArray(0)
                val downloadPath = PathStorage.getDownloadPath(bookId, index.id)
                val isDownload = File(downloadPath).exists()
                val decodedStyleIds = if (styleIds != null) Indexes.decodeHaffman(styleIds) else Caches.emptyInts()
                // Tag positions are passed only when the page index was accepted and pages exist.
                // Anchors are passed whenever pages exist.
                index.refresh(indexPages, indexPagesInChar, indexPagesInIndex, indexLines, length, isDownload, wordCount, setting,
                        decodedStyleIds, if (correct && pages != null) tagPos else null, anchor)
            }
        }
    }

    /**
     * Stores the config as JSON and returns the number of rows changed, which is 0 for an unknown
     * chapter.
     */
    override fun updateConfig(bookId: String, chapterUid: Int, config: ChapterSettingInterface): Int {
        val database = writableDatabase
        var cost = 0;
        database.beginTransactionNonExclusive()
        try {
            cost = database.update(getChapterTableName(bookId), ContentValues().apply {
                put(ChapterTable.fieldConfig, JSON.toJSONString(config))
            }, "${ChapterTable.fieldId}=?", arrayOf(chapterUid.toString()))
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        return cost;
    }

    /**
     * Returns the number of rows changed. Zero rows is logged but still committed, so callers must
     * check the count to know whether the salt was stored.
     */
    override fun updateKey(bookId: String, chapterUid: Int, salt: ByteArray): Int {
        val database = writableDatabase
        database.beginTransactionNonExclusive()
        try {
            val affectedRows = database.update(
                    getChapterTableName(bookId),
                    ContentValues().apply {
                        put(ChapterTable.fieldSalt, salt)
                    },
                    "${ChapterTable.fieldId}=?",
                    arrayOf(chapterUid.toString())
            )
            if (affectedRows == 0) {
                WeTeX.WTLog.ossLog("failed_write_encrypt_key")
            }
            database.setTransactionSuccessful()
            return affectedRows
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Writes word count and length together. The uncached isChapterReady check needs this length
     * to be nonzero.
     */
    override fun updateLength(bookId: String, chapterUid: Int, wordCount: Int, length: Int): Int {
        val database = writableDatabase
        database.beginTransactionNonExclusive()

        try {
            val affectedRows = database.update(getChapterTableName(bookId), ContentValues().apply {
                put(ChapterTable.fieldWordCount, wordCount)
                put(ChapterTable.fieldLength, length)
            }, "${ChapterTable.fieldId}=?", arrayOf(chapterUid.toString()))
            database.setTransactionSuccessful()
            return affectedRows
        } finally {
            database.endTransaction()
        }
    }

    override fun updateLines(bookId: String, chapterUid: Int, lines: ByteString): Int {
        // Empty lines return 0 without touching the database, so any stored lines are kept.
        if (lines.size() == 0) return 0
        val database = writableDatabase
        database.beginTransactionNonExclusive()
        try {
            val affectedRows = database.update(
                    getChapterTableName(bookId),
                    ContentValues().apply {
                        put(ChapterTable.fieldLines, lines.toByteArray())
                    },
                    "${ChapterTable.fieldId} = ?",
                    arrayOf(chapterUid.toString())
            )
            database.setTransactionSuccessful()
            return affectedRows
        } finally {
            database.endTransaction()
        }
    }

    override fun updatePageWidthHeight(orientation: Int, size: Size): Boolean {
        return ReaderSQLiteStorage.sharedInstance()!!.updatePageWidthHeight(orientation, size);
    }

    /**
     * The three page blobs are written in one update so they always change together. Empty
     * ByteStrings store zero-length blobs, which the uncached isChapterReady check treats as not
     * ready.
     */
    override fun updatePages(bookId: String, chapterUid: Int, pages: ByteString, pagesInChar: ByteString, pagesInIndex: ByteString): Int {
        val database = writableDatabase
        database.beginTransactionNonExclusive()
        try {
            val affectedRows = database.update(
                    getChapterTableName(bookId),
                    ContentValues().apply {
                        put(ChapterTable.fieldPages, pages.toByteArray())
                        put(ChapterTable.fieldPagesInChar, pagesInChar.toByteArray())
                        put(ChapterTable.fieldPagesInIndex, pagesInIndex.toByteArray())
                    },
                    "${ChapterTable.fieldId} = ?",
                    arrayOf(chapterUid.toString()))
            database.setTransactionSuccessful()
            return affectedRows
        } finally {
            database.endTransaction()
        }
    }

    override fun updateStyleId(bookId: String, chapterUid: Int, styleIds: IntArray): Int {
        val database = writableDatabase
        database.beginTransactionNonExclusive()
        try {
            val affectedRows = database.update(
                getChapterTableName(bookId),
                ContentValues().apply {
                    // Empty ids are stored as a zero-length blob rather than passed to
                    // encodeHaffman.
                    put(ChapterTable.fieldStyle, if (styleIds.isNotEmpty()) Indexes.encodeHaffman(styleIds) else byteArrayOf())
                },
                "${ChapterTable.fieldId} = ?",
                arrayOf(chapterUid.toString())
            )
            database.setTransactionSuccessful()
            return affectedRows
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Opens the file through a file URL built from "/" plus fileName. It returns true only when
     * the stream reports bytes available and the first characters look valid. A file judged
     * corrupted is deleted, and any exception gives false.
     */
    private fun hasFile(fileName: String): Boolean {
        var available = 0;
        try {

            val inputStream = URL("file", "", -1, "/${fileName}", null).openStream()
            available = inputStream.available()
            if (available > 0) {
                if (isDataCorrupted(inputStream)) {
                    File(fileName).delete();
                    available = 0;
                }
            }
            inputStream.close()
        } catch (ignore: Exception) {
        }

        return available > 0;
    }

    // checks the first five chars for invalid UTF-8
    private fun isDataCorrupted(inputStream: InputStream): Boolean {
        val reader = InputStreamReader(inputStream);
        val buffer = Caches.chars()
        try {
            reader.read(buffer, 0, 5);
            // Each of the five chars is wrapped through Caches.buffer, turned into bytes and
            // checked with Utils.validUTF8, and the first failure reports corruption. An
            // IOException while reading is treated as not corrupted.
            for (index in 0 until 5) {
                val char = buffer[index]
                if (!Utils.validUTF8(CharBuffer.wrap(Caches.buffer(char)).toString().toByteArray())) {
                    return true;
                }
            }
        } catch (ignore: IOException) {
        }
        return false;
    }
}
