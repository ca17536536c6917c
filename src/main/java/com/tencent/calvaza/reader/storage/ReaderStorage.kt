/*
 * Stores each book's chapter metadata in its own SQLite table and keeps an in-memory chapter list
 * per book in chapterListCache. Default methods run short non-exclusive transactions on the
 * database of ReaderSQLiteStorage.sharedInstance(), and most whole-book operations simply forward
 * to that shared instance. loadChapterList reads every row in sequence order and decodes its
 * encoded index blobs. It joins each row with anchors and tag positions read from that chapter's
 * style index file. chapterUpdateHook keeps cached ChapterIndex objects in step with row changes
 * by turning a table-name suffix back into a bookId through BKDRMap. A book's table must exist
 * before it is read; loadChapterList, isChapterListDownload and resetKey call createChapterTable
 * themselves.
 */
package com.tencent.calvaza.reader.storage

import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.util.SparseBooleanArray

import com.alibaba.fastjson.JSON
import com.galvito.cssparser.PropertyValue
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.kvDomain.customize.BookProgressInfo
import com.tencent.calvaza.model.customizeDomain.Anchor
import com.tencent.calvaza.reader.Reader
import com.tencent.calvaza.reader.extra.StoreIndexFileInputStream
import com.tencent.calvaza.reader.parser.epub.EPubParser
import com.tencent.calvaza.reader.storage.ChapterIndex.PosPair
import com.tencent.calvaza.storage.setting.ChapterSetting
import com.tencent.calvaza.reader.storage.setting.ReaderSetting
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX.WTLog
import com.tencent.calvaza.util.rdm.WRCrashReport

import d.c.b.a.k
import d.c.b.a.m
import d.c.b.b.g_2

import okio.Buffer
import okio.ByteString

import hugo.weaving.DebugLog

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.nio.CharBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Deque
import java.util.concurrent.CopyOnWriteArrayList

import moai.core.utilities.Indexes
import moai.core.utilities.structure.Size
import moai.io.Caches

/**
 * Implementations supply the table naming, the chapter prefix, the style index path and the cache.
 * Every other member has a default body built on those and on the shared ReaderSQLiteStorage
 * instance.
 */
interface ReaderStorage {

    /**
     * Only passed through createBook to the shared storage; nothing in this interface branches on
     * it.
     */
    enum class BookType {
        TXT, EPUB, JSON
    }

    /**
     * Keyed by bookId. The SparseArray maps chapter uid to ChapterIndex, and the list holds the
     * same objects in sequence order as loadChapterList builds them. chapterUpdateHook removes a
     * deleted chapter from both halves so they stay consistent, and the copy-on-write list lets
     * callers iterate while that removal happens.
     */
    val chapterListCache: g_2<String, Pair<SparseArray<ChapterIndex>, CopyOnWriteArrayList<ChapterIndex>>>

    /**
     * chapterUpdateHook only reacts to tables whose name is this prefix followed by a decimal
     * integer that is a key of BKDRMap.
     */
    val chapterPrefix: String

    /**
     * Every query here formats this name into the SQL text with %s rather than binding it, so it
     * must be a valid SQL identifier.
     */
    fun getChapterTableName(bookId: String): String

    /**
     * The file opened by StoreIndexFileInputStream in getAnchorAndTagPos and getStyleIndex.
     */
    fun getStyleIndexPath(bookId: String, chapterUid: Int): String

    fun isStoryStorage(): Boolean

    /**
     * Removes the chapter's downloaded files (content, index, style) from this storage's folder;
     * its row stays.
     */
    fun clearChapterData(bookId: String, chapterUid: Int)

    /**
     * Upserts by hand. The update touches only id, sequence and title, so an existing row keeps
     * its word count and config. Only when no row matched does it add a ChapterSetting snapshot of
     * the current reader settings and the word count, then insert. Example: calling twice for uid
     * 7 with a new title changes just the title the second time.
     */
    fun addChapter(bookId: String, uid: Int, sequence: Int, wordCount: Int, title: String) {
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val tableName = getChapterTableName(bookId)
            val values = ContentValues()
            values.put(ChapterTable.FieldId, uid)
            values.put(ChapterTable.FieldSequence, sequence)
            values.put(ChapterTable.FieldTitle, title)
            val rows = db.update(tableName, values, ChapterTable.FieldId + "=?", arrayOf(uid.toString()))
            if (rows == 0) {
                val config = ChapterSetting()
                // The snapshot taken here becomes the config JSON that loadChapterList and
                // updateChapter later parse to decide whether the chapter's layout is still valid.
                val s = ReaderSQLiteStorage.sharedInstance()!!.setting
                config.fontName = s.fontName
                config.fontSize = s.fontSize
                config.fontWeight = s.fontWeight
                config.enableTextIndent = s.isIndentFirstLine
                config.layoutWidth = s.pageWidth
                config.layoutHeight = s.pageHeight
                values.put(ChapterTable.FieldConfig, JSON.toJSONString(config))
                values.put(ChapterTable.FieldWordCount, wordCount)
                // Because id is the integer primary key, replace overwrites any row with the same
                // id instead of failing on the conflict.
                db.replace(tableName, null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        WTLog.longLog(TAG, "addChapter:$bookId:$uid:$title")
    }

    /**
     * Receives database change notifications. With a prefix P, a change in table P123 parses 123
     * and looks it up in BKDRMap. The suffix must parse as an int, because parseInt runs outside
     * the try block below.
     */
    fun chapterUpdateHook(
            type: SQLiteDatabase.HookType,
            dbName: String,
            tableName: String,
            rowId: Int
    ) {
        if (tableName.startsWith(chapterPrefix)) {
            val hashCode = tableName.substring(chapterPrefix.length)
            val bkdrHashCode = Integer.parseInt(hashCode)
            // Changes to tables whose key has no bookId in BKDRMap are ignored.
            val bookId = BKDRMap[bkdrHashCode]
            if (bookId != null) {
                try {
                    // Nothing happens unless c returns an entry for the book. rowId is used
                    // directly as the chapter uid; this works because id is declared integer
                    // primary key and so is the SQLite rowid.
                    val c = chapterListCache.c(bookId)
                    if (c != null) {
                        val chapter = c.first.get(rowId)
                        // If the cached list is empty or the uid is unknown, the entry is dropped
                        // with b, the same call invalidateChapter makes, so the next listChapter
                        // builds it again.
                        if (c.second.size > 0 && chapter != null) {
                            // A delete removes the chapter from both the map and the list. Any
                            // other change reloads the row into the existing ChapterIndex through
                            // updateChapter, so every holder of that object sees the new values.
                            if (type === SQLiteDatabase.HookType.DELETE) {
                                c.first.remove(rowId)
                                c.second.remove(chapter)
                            } else {
                                updateChapter(bookId, chapter)
                            }
                        } else {
                            chapterListCache.b(bookId)
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while refreshing also drops the book's cache entry rather than
                    // leaving half-updated objects behind.
                    WTLog.assertLog(TAG, "updateChapter failed: $bookId", e)
                    chapterListCache.b(bookId)
                }

            }
        }
    }

    /**
     * Deletes, in one transaction, every row whose id is not among chapterUids. If the delete
     * throws, the transaction rolls back, the exception leaves the method and nothing is logged.
     */
    fun cleanupChapter(bookId: String, chapterUids: IntArray) {
        val db = writableDatabase
        var deleteCount = 0
        db.beginTransactionNonExclusive()
        try {
            val tableName = getChapterTableName(bookId)
            deleteCount = db.delete(tableName, ChapterTable.FieldId + " not in (" + d.c.b.e.a.a(",", *chapterUids) + ")", null)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        WTLog.longLog(TAG, "cleanupChapter bookId:" + bookId + " chapterId not in:" + d.c.b.e.a.a(",", *chapterUids) + ", cleaned: " + deleteCount)
    }

    /**
     * Book-level records live in the shared instance; this interface only manages the per-book
     * chapter tables.
     */
    fun createBook(bookId: String, title: String, version: Int, type: BookType) {
        ReaderSQLiteStorage.sharedInstance()!!
        .createBook(bookId, title, version, type)
    }

    /**
     * All three statements use "if not exists", so callers can run this before every read at
     * little cost. The index names embed bookId unquoted, which keeps each book's indexes distinct
     * but requires bookId to be valid inside an identifier.
     */
    fun createChapterTable(bookId: String) {
        val db = ReaderSQLiteStorage.sharedInstance()!!
        .writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val tableName = getChapterTableName(bookId)
            var sql = String.format(sqlCreateTableChapter, tableName)
            db.execSQL(sql)
            sql = String.format(sqlCreateIndexChapterSalt, bookId, tableName)
            db.execSQL(sql)
            sql = String.format(sqlCreateIndexChapterSequence, bookId, tableName)
            db.execSQL(sql)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        WTLog.log(Log.INFO, TAG, "createChapterTable:$bookId")
    }

    /**
     * Empties the table but keeps it and its indexes, so later inserts need no createChapterTable
     * call.
     */
    fun deleteAllChapter(bookId: String) {
        val db = ReaderSQLiteStorage.sharedInstance()!!
        .writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val sql = String.format(ReaderStorage.sqlDeleteAllChapters, getChapterTableName(bookId))
            db.execSQL(sql)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        WTLog.log(Log.INFO, TAG, "deleteAllChapter:$bookId")
    }

    fun deleteBook(bookId: String) {
        ReaderSQLiteStorage.sharedInstance()!!
        .deleteBook(bookId)
    }

    /**
     * The uid is bound as a parameter. On an error the exception is logged and swallowed; the
     * transaction then ends without being marked successful, so nothing is deleted, and the info
     * log still runs.
     */
    fun deleteChapter(bookId: String, chapterUid: Int) {
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val tableName = getChapterTableName(bookId)
            val sql = String.format(ReaderStorage.sqlDeleteChapterByChapterUid, tableName)
            db.execSQL(sql, arrayOf(chapterUid.toString()))
            db.setTransactionSuccessful()
        } catch (err: Exception) {
            WRLog.log(Log.ERROR, TAG, "Error deleteChapter: $err")
        } finally {
            db.endTransaction()
        }
        WTLog.log(Log.INFO, TAG, "deletChapter bookId:$bookId chapterUid:$chapterUid")
    }

    /**
     * The uids are written into the SQL text. Errors are logged and swallowed, leaving deleteCount
     * at 0 and the transaction rolled back.
     */
    fun deleteChapters(bookId: String, chapterUids: List<Int>) {
        val db = writableDatabase
        var deleteCount = 0
        db.beginTransactionNonExclusive()
        try {
            try {
                val tableName = getChapterTableName(bookId)
                deleteCount = db.delete(tableName, ChapterTable.FieldId + " in (" + k.a(",").a(chapterUids) + ")", null)
                db.setTransactionSuccessful()
            } catch (err: Exception) {
                WRLog.log(Log.ERROR, TAG, "Error deleteChapters:$err")
            }

        } finally {
            db.endTransaction()
        }
        WTLog.longLog(TAG, "cleanupChapter bookId:" + bookId + " chapterId in:" + k.a(",").a(chapterUids) + " cleaned: " + deleteCount)
    }

    /**
     * Reads the chapter's tag position and anchor indexes from its style index file. If the file
     * cannot be opened, it returns an empty map and a null tag position. A read failure keeps
     * whatever was read before it, so tagPos may be set while the anchor map is partial. Anchor
     * keys are stored as strings.
     */
    fun getAnchorAndTagPos(bookId: String, chapterId: Int): kotlin.Pair<Map<String, Anchor>, PosPair?> {
        val anchorMap = mutableMapOf<String, Anchor>()
        var tagPos: PosPair? = null
        var reader: StoreIndexFileInputStream? = null
        try {
            reader = StoreIndexFileInputStream(bookId, chapterId, getStyleIndexPath(bookId, chapterId))
        } catch (e: Exception) {
            return kotlin.Pair(anchorMap, tagPos)
        }

        try {
            tagPos = reader!!.readTagPosIndex()
            val anchorPosIndex = reader.readAnchorPosIndex()
            if (anchorPosIndex != null && !anchorPosIndex.isEmpty()) {
                for ((key, _) in anchorPosIndex) {
                    // If getObject yields null, the !! throws into the catch below, leaving only
                    // the anchors added before it.
                    val anchor = anchorPosIndex.getObject(key, Anchor::class.java)
                    anchorMap[key.toString()] = anchor!!
                }
            }
        } catch (error: Exception) {
            // an unreadable index file yields whatever was read so far
        } finally {
            try {
                // Close failures are ignored so they cannot replace the result being returned.
                reader!!.close()
            } catch (e: Exception) {
            }

        }

        return kotlin.Pair(anchorMap, tagPos)
    }

    /**
     * Linear scan of the cached, sequence-ordered list; returns null when no chapter has this uid.
     */
    fun getChapter(bookId: String, chapterUid: Int): ChapterIndex? {
        for (chapter in listChapter(bookId)) {
            if (chapter.id == chapterUid) {
                return chapter
            }
        }
        return null
    }

    /**
     * offset and length are positions within the one chapter; the chapter's salt from getKey is
     * passed along with them.
     */
    fun getContent(bookId: String, uid: Int, offset: Int, length: Int): ByteArray {
        return ReaderSQLiteStorage.sharedInstance()!!
        .getContent(bookId, uid, offset, length, getKey(bookId, uid))
    }

    fun getIndex(bookId: String, index: ChapterIndex, from: Int, to: Int): List<Array<IntArray>> {
        return ReaderSQLiteStorage.sharedInstance()!!
        .getIndex(bookId, index, from, to)
    }

    /**
     * Returns Caches.emptyBytes() when the row is missing. It returns the stored blob as is
     * otherwise: a NULL salt column yields null, hence the nullable type, and after resetKey it
     * yields a zero-length array.
     */
    fun getKey(bookId: String, uid: Int): ByteArray? {
        val db = readableDatabase
        val sql = "select " + ChapterTable.FieldSalt + " from %s where " + ChapterTable.FieldId + "=?"
        val query = db.rawQuery(java.lang.String.format(sql, getChapterTableName(bookId)), arrayOf(uid.toString()))
        var key = Caches.emptyBytes()
        if (query != null) {
            if (query.moveToFirst()) {
                key = query.getBlob(0)
            }
            query.close()
        }
        return key
    }

    fun getLastRead(bookId: String): BookProgressInfo? {
        return ReaderSQLiteStorage.sharedInstance()!!
        .getLastRead(bookId)
    }

    /**
     * Calls block only when the row exists, with the cursor on that row. Column indexes follow the
     * select order, 0 for id through 11 for salt. The cursor is closed even if block throws, so
     * block must not keep it.
     */
    fun getRawChapterInfo(bookId: String, uid: Int, block: (Cursor) -> Unit) {
        val sql = "select " +
                ChapterTable.FieldId + "," +
                ChapterTable.FieldSequence + "," +
                ChapterTable.FieldTitle + "," +
                ChapterTable.FieldLength + "," +
                ChapterTable.FieldWordCount + "," +
                ChapterTable.FieldLines + "," +
                ChapterTable.FieldPages + "," +
                ChapterTable.FieldPagesInChar + "," +
                ChapterTable.FieldPagesInIndex + "," +
                ChapterTable.FieldConfig + "," +
                ChapterTable.FieldStyle + "," +
                ChapterTable.FieldSalt +
                " from %s where " + ChapterTable.FieldId + " = ?"
        val db = ReaderSQLiteStorage.sharedInstance()!!
        .readableDatabase
        val c = db.rawQuery(sql.format(getChapterTableName(bookId)), arrayOf(uid.toString()))
        c?.let {
            try {
                if (it.moveToFirst()) {
                    block(it)
                }
            } finally {
                it.close()
            }
        }
    }

    val readableDatabase: SQLiteDatabase
        get() = ReaderSQLiteStorage.sharedInstance()!!
        .readableDatabase

    val setting: ReaderSetting
        get() = ReaderSQLiteStorage.sharedInstance()!!
        .setting

    /**
     * Style lookup is keyed by uid alone, without a bookId.
     */
    fun getStyle(uid: Int): List<Deque<PropertyValue>> {
        return ReaderSQLiteStorage.sharedInstance()!!
        .getStyle(uid)
    }

    /**
     * Decodes the style blob with Indexes.decodeHaffman, the counterpart of updateStyleId's
     * encoding. It returns Caches.emptyInts() when the row is missing or the column is NULL.
     */
    fun getStyleIds(bookId: String, uid: Int): IntArray {
        var intArray = Caches.emptyInts()
        val sql = "select " + ChapterTable.FieldStyle + " from %s where " + ChapterTable.FieldId + "=?"
        val db = ReaderSQLiteStorage.sharedInstance()!!
        .readableDatabase
        val query = db.rawQuery(java.lang.String.format(sql, getChapterTableName(bookId)), arrayOf(uid.toString()))
        if (query != null) {
            if (query.moveToFirst()) {
                val blob = query.getBlob(0)
                if (blob != null) {
                    intArray = Indexes.decodeHaffman(blob)
                }
            }
            query.close()
        }
        return intArray
    }

    /**
     * Fills a fresh StyleIndex from the style index file. If the file cannot be opened, every
     * field keeps its default. A read failure keeps the fields already assigned in the order
     * shown.
     */
    fun getStyleIndex(bookId: String, uid: Int): StyleIndex {
        val styleIndex = StyleIndex()
        var reader: StoreIndexFileInputStream? = null
        try {
            reader = StoreIndexFileInputStream(bookId, uid, getStyleIndexPath(bookId, uid))
        } catch (e: Exception) {
            return styleIndex
        }
        try {
            styleIndex.styleIndex = reader!!.readStyleIndex()
            styleIndex.tagType = reader.readTagTypeIndex()
            styleIndex.styleAttrs = reader.readStyleAttr()
            styleIndex.styleAttr = reader.readStyleAttrIndex()
        } catch (e: Exception) {
        } finally {
            try {
                reader!!.close()
            } catch (e: Exception) {

            }

        }
        return styleIndex
    }

    fun getVersion(bookId: String): String? {
        return ReaderSQLiteStorage.sharedInstance()!!
        .getVersion(bookId)
    }

    val writableDatabase: SQLiteDatabase
        get() = ReaderSQLiteStorage.sharedInstance()!!
        .writableDatabase

    // Whether the file is non-empty and not corrupted; a corrupted file is deleted.
    private fun hasFile(path: String): Boolean {
        var available = 0
        try {
            // The file URL is built from path with a leading slash, so path is expected without
            // one.
            val stream = URL("file", "", -1, "/$path", null).openStream()
            available = stream.available()
            if (available > 0) {
                if (isDataCorrupted(stream)) {
                    File(path).delete()
                    available = 0
                }
            }
            stream.close()
        } catch (e: Exception) {
        }
        return available > 0
    }

    /**
     * Drops the cached pair, so the next listChapter call goes back to the database.
     */
    fun invalidateChapter(bookId: String) {
        chapterListCache.b(bookId)
    }

    /**
     * Checks only that the downloaded file exists, not its size or contents.
     */
    fun isChapterDownload(bookId: String, uid: Int): Boolean {
        return File(PathStorage.getDownloadPath(bookId, uid)).exists()
    }

    /**
     * Creating the table first makes the count query work for a book seen for the first time,
     * which then reports false. It returns true once at least one chapter row exists.
     */
    fun isChapterListDownload(bookId: String): Boolean {
        createChapterTable(bookId)
        val db = ReaderSQLiteStorage.sharedInstance()!!
        .readableDatabase
        val sql = "select count(*) from %s"
        val query = db.rawQuery(sql.format(getChapterTableName(bookId)), null)
        var count = 0
        if (query != null) {
            if (query.moveToFirst()) {
                count = query.getInt(0)
            }
            query.close()
        }
        return count != 0
    }

    /**
     * With a cached entry the answer comes from the ChapterIndex: downloaded, positive length and
     * isReady. A uid missing from a cached book returns false without querying. Without a cache
     * entry the SQL needs a row whose bare length condition is true (non-zero, not NULL) and whose
     * pages blob is non-empty; that path does not look at the download file.
     */
    fun isChapterReady(bookId: String, uid: Int): Boolean {
        val kv = chapterListCache.c(bookId)
        if (kv != null) {
            val chapter = kv.first.get(uid)
            if (chapter != null) {
                return chapter.isChapterDownload() && chapter.getLength() > 0 && chapter.isReady()
            }
        } else {
            val sql = "select " + ChapterTable.FieldId +
                    " from %s where " + ChapterTable.FieldId + " = ? and " +
                    ChapterTable.FieldLength + " and " +
                    "length(" + ChapterTable.FieldPages + ") > 0"
            val db = ReaderSQLiteStorage.sharedInstance()!!
            .readableDatabase
            val query = db.rawQuery(sql.format(getChapterTableName(bookId)), arrayOf(uid.toString()))
            if (query != null) {
                val count = query.count
                query.close()
                return count > 0
            }
        }
        return false
    }

    // Checks that the first characters of the stream are valid UTF-8.
    private fun isDataCorrupted(stream: InputStream): Boolean {
        val reader = InputStreamReader(stream)
        val buf = Caches.chars()
        try {
            reader.read(buf, 0, 5)
            for (i in 0..4) {
                val s: String = CharBuffer.wrap(Caches.buffer(buf[i])).toString()
                if (!Reader.validUTF8(s.toByteArray())) {
                    return true
                }
            }
        } catch (e: IOException) {
        }
        return false
    }

    /**
     * Returns the list half of the pair that chapterListCache.a gives for the book.
     */
    fun listChapter(bookId: String): List<ChapterIndex> {
        return chapterListCache.a(bookId).second
    }

    /**
     * Builds both halves of the cache value from one ordered query. Column indexes used below
     * follow the select list: 0 id, 1 sequence, 2 title, 3 length, 4 wordCount, 5 lines, 6 pages,
     * 7 pagesInChar, 8 pagesInIndex, 9 config, 10 style, 12 unzipVersion.
     */
    fun loadChapterList(bookId: String): Pair<SparseArray<ChapterIndex>, CopyOnWriteArrayList<ChapterIndex>> {
        var cursor: Cursor? = null
        val chapterMap: SparseArray<ChapterIndex>
        val sql = "select " +
                ChapterTable.FieldId + "," +
                ChapterTable.FieldSequence + "," +
                ChapterTable.FieldTitle + "," +
                ChapterTable.FieldLength + "," +
                ChapterTable.FieldWordCount + "," +
                ChapterTable.FieldLines + "," +
                ChapterTable.FieldPages + "," +
                ChapterTable.FieldPagesInChar + "," +
                ChapterTable.FieldPagesInIndex + "," +
                ChapterTable.FieldConfig + "," +
                ChapterTable.FieldStyle + "," +
                ChapterTable.FieldSalt + "," +
                ChapterTable.FieldUnzipVersion +
                " from %s order by sequence asc"
        createChapterTable(bookId)
        val db = ReaderSQLiteStorage.sharedInstance()!!
        .readableDatabase
        val sqlStatement = java.lang.String.format(sql, getChapterTableName(bookId))
        cursor = db.rawQuery(sqlStatement, null)
        chapterMap = SparseArray()

        if (cursor != null) {
            val oriCount = cursor!!.count
            val chapterList = ArrayList<ChapterIndex>(oriCount)
            var i = 0
            // moveToPosition is checked in the condition as well, so the loop stops at the first
            // position the cursor cannot reach instead of reading a stale row.
            while (i < cursor!!.count && cursor!!.moveToPosition(i)) {
                val lines: ByteArray?
                try {
                    // A row whose lines blob cannot be read is reported with the cursor state and
                    // skipped entirely, so it is missing from both the map and the list.
                    lines = cursor!!.getBlob(5)
                } catch (e: Exception) {
                    WRCrashReport.reportToRDM("getBlob cursor i:$i pos:" + cursor!!.position +
                            " count:" + cursor!!.count + " bookId:" + bookId + " oriCount:" + oriCount)
                    i++
                    continue
                }

                val pages = cursor!!.getBlob(6)
                val pageInChar = cursor!!.getBlob(7)
                val pagesInIndex = cursor!!.getBlob(8)
                val style = cursor!!.getBlob(10)
                val unzipVersion = cursor!!.getInt(12)
                val uid = cursor!!.getInt(0)

                var anchorMap: Map<String, Anchor>? = null
                var tagPos: PosPair? = null
                // The style index file is read only for rows that already have page data.
                if (pages != null) {
                    val anchorAndTagPos = getAnchorAndTagPos(bookId, uid)
                    anchorMap = anchorAndTagPos.first
                    tagPos = anchorAndTagPos.second
                }

                val length = cursor!!.getInt(3)
                val wordCount = cursor!!.getInt(4)
                val config = JSON.parseObject(cursor!!.getString(9), ChapterSetting::class.java)
                // The stored layout counts as valid only if config parses, indexPath passes the
                // m.a check, the file exists and its available() equals config.indexLength.
                // Example: indexLength 4096 with 4000 bytes available gives false, so all three
                // page indexes below become null while lines and style are still decoded.
                val hasLayout = config != null && !m.a(config.indexPath) &&
                        File(config.indexPath).exists() &&
                        try {
                            config.indexLength == FileInputStream(config.indexPath).run {
                                try {
                                    available()
                                } finally {
                                    d.c.b.d.h.a(this)
                                }
                            }
                        } catch (e: IOException) {
                            false
                        }
                // The downloaded flag is taken from the file's existence at load time, not from
                // the database.
                val chapter = ChapterIndex(
                        bookId, uid, cursor!!.getInt(1),
                        if (hasLayout && pages != null) Indexes.decodeIndex(pages) else null,
                        if (hasLayout && pageInChar != null) Indexes.decodeIndex(pageInChar) else null,
                        if (hasLayout && pagesInIndex != null) Indexes.decodeIndex(pagesInIndex) else null,
                        if (lines != null) Indexes.decodeIndex(lines) else Caches.emptyInts(),
                        cursor!!.getString(2),
                        length,
                        File(PathStorage.getDownloadPath(bookId, uid)).exists(),
                        wordCount,
                        config,
                        if (style != null) Indexes.decodeHaffman(style) else Caches.emptyInts(),
                        tagPos,
                        anchorMap,
                        unzipVersion
                )
                chapterList.add(chapter)
                chapterMap.put(chapter.id, chapter)
                i++
            }
            cursor!!.close()
            // The map and the list share the same ChapterIndex objects, and the list keeps the
            // sequence order.
            return Pair.create(chapterMap, CopyOnWriteArrayList(chapterList))
        }
        return Pair.create(chapterMap, Collections.EMPTY_LIST as CopyOnWriteArrayList<ChapterIndex>)
    }

    fun loadStyle(uid: Int): EPubParser.StyleList {
        return ReaderSQLiteStorage.sharedInstance()!!
        .loadStyle(uid)
    }

    /**
     * Stores a zero-length salt for the chapter. A missing row is only reported through ossLog;
     * the transaction is still committed.
     */
    fun resetKey(bookId: String, uid: Int) {
        createChapterTable(bookId)
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val tableName = getChapterTableName(bookId)
            val whereClause = ChapterTable.FieldId + "=?"
            val whereArgs = arrayOf<String>(uid.toString())
            val values = ContentValues()
            values.put(ChapterTable.FieldSalt, ByteArray(0))
            val rows = db.update(tableName, values, whereClause, whereArgs)
            if (rows == 0) {
                WTLog.ossLog("failed_write_encrypt_key")
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun saveLastRead(bookId: String, uid: Int, dynamic: Int, chapterOffset: Int, rawContentOffset: Int, summary: String, date: Date?) {
        ReaderSQLiteStorage.sharedInstance()!!
        .saveLastRead(bookId, uid, dynamic, chapterOffset, rawContentOffset, summary, date)
    }

    fun saveSetting(setting: ReaderSetting) {
        ReaderSQLiteStorage.sharedInstance()!!
        .saveSetting(setting)
    }

    /**
     * Reloads one row into an existing ChapterIndex through refresh, keeping the object identity
     * that cache users hold. Decoding follows the same hasLayout rule as loadChapterList. Here
     * tagPos is also dropped when the layout is invalid, and column 9 is passed to refresh as
     * dynamic.
     */
    @DebugLog
    fun updateChapter(bookId: String, index: ChapterIndex) {
        val sql = "select " + ChapterTable.FieldLength + "," +
                ChapterTable.FieldWordCount + "," +
                ChapterTable.FieldLines + "," +
                ChapterTable.FieldPages + "," +
                ChapterTable.FieldPagesInChar + "," +
                ChapterTable.FieldPagesInIndex + "," +
                ChapterTable.FieldConfig + "," +
                ChapterTable.FieldStyle + "," +
                ChapterTable.FieldSalt + "," +
                ChapterTable.FieldUnzipVersion +
                " from %s where " + ChapterTable.FieldId + "=?"
        val db = ReaderSQLiteStorage.sharedInstance()!!
        .readableDatabase
        // Column indexes below follow this select list: 0 length, 1 wordCount, 2 lines, 3 pages, 4
        // pagesInChar, 5 pagesInIndex, 6 config, 7 style, 8 salt, 9 unzipVersion.
        val query = db.rawQuery(java.lang.String.format(sql, getChapterTableName(bookId)), arrayOf(java.lang.String.valueOf(index.id)))
        if (query != null) {
            if (query.moveToFirst()) {
                val lines = query.getBlob(2)
                val pages = query.getBlob(3)
                val pageInChar = query.getBlob(4)
                val pagesInIndex = query.getBlob(5)
                val style = query.getBlob(7)
                var anchorMap: Map<String, Anchor>? = null
                var tagPos: PosPair? = null
                if (pages != null) {
                    val anchorTagPair = getAnchorAndTagPos(bookId, index.id)
                    anchorMap = anchorTagPair.first
                    tagPos = anchorTagPair.second
                }
                val length = query.getInt(0)
                val wordCount = query.getInt(1)
                val dynamic = query.getInt(9)
                val config = JSON.parseObject(query.getString(6), ChapterSetting::class.java)
                val hasLayout = config != null && !m.a(config.indexPath) &&
                        File(config.indexPath).exists() &&
                        try {
                            config.indexLength == FileInputStream(config.indexPath).run {
                                try {
                                    available()
                                } finally {
                                    d.c.b.d.h.a(this)
                                }
                            }
                        } catch (e: IOException) {
                            false
                        }

                // When the stored config points to a valid index file other than the one this
                // ChapterIndex holds, the old file is deleted unless the book is the one currently
                // being read. Example: index.indexPath /a with a valid config.indexPath /b on a
                // closed book deletes /a before refresh.
                if (hasLayout && config!!.indexPath != index.indexPath &&
                        bookId != AccountSettingManager.getInstance().readingBookId) {
                    File(index.indexPath).delete()
                }

                index.refresh(
                        if (hasLayout && pages != null) Indexes.decodeIndex(pages) else null,
                        if (hasLayout && pageInChar != null) Indexes.decodeIndex(pageInChar) else null,
                        if (hasLayout && pagesInIndex != null) Indexes.decodeIndex(pagesInIndex) else null,
                        if (lines != null) Indexes.decodeIndex(lines) else Caches.emptyInts(),
                        length,
                        File(PathStorage.getDownloadPath(bookId, index.id)).exists(),
                        wordCount,
                        config,
                        if (style != null) Indexes.decodeHaffman(style) else Caches.emptyInts(),
                        if (hasLayout && pages != null) tagPos else null,
                        anchorMap,
                        dynamic
                )
            }
            query.close()
        }
    }

    /**
     * Replaces the whole config JSON and returns the number of rows updated, which is 0 if the
     * chapter has no row.
     */
    fun updateConfig(bookId: String, uid: Int, config: ChapterSetting): Int {
        var rows = 0
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val tableName = getChapterTableName(bookId)
            val values = ContentValues()
            values.put(ChapterTable.FieldConfig, JSON.toJSONString(config))
            rows = db.update(tableName, values, ChapterTable.FieldId + "=?", arrayOf(uid.toString()))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return rows
    }

    /**
     * The salt read back by getKey. Zero updated rows are reported through ossLog and returned to
     * the caller.
     */
    fun updateKey(bookId: String, uid: Int, salt: ByteArray): Int {
        var rows = 0
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val tableName = getChapterTableName(bookId)
            val whereClause = ChapterTable.FieldId + "=?"
            val whereArgs = arrayOf(uid.toString())
            val values = ContentValues()
            values.put(ChapterTable.FieldSalt, salt)
            rows = db.update(tableName, values, whereClause, whereArgs)
            if (rows == 0) {
                WTLog.ossLog("failed_write_encrypt_key")
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return rows
    }

    /**
     * Writes the word count and length together; isChapterReady's SQL path depends on length being
     * non-zero.
     */
    fun updateLength(bookId: String, uid: Int, wordCount: Int, length: Int): Int {
        var rows = 0
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val tableName = getChapterTableName(bookId)
            val values = ContentValues()
            values.put(ChapterTable.FieldWordCount, wordCount)
            values.put(ChapterTable.FieldLength, length)
            rows = db.update(tableName, values, ChapterTable.FieldId + "=?", arrayOf(uid.toString()))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return rows
    }

    fun updateLines(bookId: String, uid: Int, lines: ByteString): Int {
        // An empty ByteString returns 0 without touching the database, so the existing lines blob
        // is kept.
        if (lines.size() == 0) return 0
        var rows = 0
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val values = ContentValues()
            values.put(ChapterTable.FieldLines, lines.toByteArray())
            rows = db.update(getChapterTableName(bookId), values, ReaderStorage.ChapterTable.FieldId + " = ?", arrayOf(uid.toString()))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return rows
    }

    fun updatePageWidthHeight(layoutHeight: Int, size: Size): Boolean {
        return ReaderSQLiteStorage.sharedInstance()!!
        .updatePageWidthHeight(layoutHeight, size)
    }

    /**
     * All three page blobs are written in one update, so loadChapterList and updateChapter always
     * decode a matching set.
     */
    fun updatePages(bookId: String, uid: Int, pages: ByteString, pagesInChar: ByteString, pagesInIndex: ByteString): Int {
        var rows = 0
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val values = ContentValues()
            values.put(ChapterTable.FieldPages, pages.toByteArray())
            values.put(ChapterTable.FieldPagesInChar, pagesInChar.toByteArray())
            values.put(ChapterTable.FieldPagesInIndex, pagesInIndex.toByteArray())
            rows = db.update(getChapterTableName(bookId), values, ReaderStorage.ChapterTable.FieldId + " = ?", arrayOf(uid.toString()))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return rows
    }

    fun updateStyleId(bookId: String, uid: Int, styleIds: IntArray): Int {
        var rows = 0
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val values = ContentValues()
            // An empty array is stored as a zero-length blob instead of being passed to the
            // encoder.
            val styleBytes = if (styleIds.size > 0) Indexes.encodeHaffman(styleIds) else ByteArray(0)
            values.put(ChapterTable.FieldStyle, styleBytes)
            rows = db.update(getChapterTableName(bookId), values, ReaderStorage.ChapterTable.FieldId + " = ?", arrayOf(uid.toString()))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return rows
    }

    fun updateUnzipVersion(bookId: String, uid: Int): Int {
        var rows = 0
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val tableName = getChapterTableName(bookId)
            val whereClause = ChapterTable.FieldId + "=?"
            val whereArgs = arrayOf<String>(uid.toString())
            val values = ContentValues()
            // Writes the fixed value 6, which loadChapterList hands to ChapterIndex and
            // updateChapter passes as dynamic.
            values.put(ChapterTable.FieldUnzipVersion, 6)
            rows = db.update(tableName, values, whereClause, whereArgs)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return rows
    }

    /**
     * @param startChapterIndex 第几章开始
     * @param chapterOffset 第几章的第几个字开始
     * @param length 需要读取多少个字
     */
    fun getContent(bookId: String, chapters: List<ChapterIndex>, startChapterIndex: Int, chapterOffset: Int,
                   length: Int, insertTitle: SparseBooleanArray, insertTitleByDefault: Boolean): ByteArray {
        // chapterOffset is a book-wide position. The loop finds the chapter whose range [offset,
        // offset + actualLength) contains it and reads min(length - local offset, remaining)
        // bytes. It then continues into the next chapter from that chapter's start. Example: A at
        // 0 and B at 100, both with length and actualLength 100; chapterOffset 90 and length 30
        // read 10 bytes of A, then 20 of B. B's prefix and title are written first when
        // insertTitle allows. Title bytes are not counted against length.
        val bs = Buffer()
        val size = chapters.size
        var remainLength = length
        var offset = chapterOffset
        for (j in startChapterIndex until size) {
            val chapter = chapters[j]
            if (offset >= chapter.offset && offset < chapter.offset + chapter.actualLength) {
                // Titles are inserted only when reading starts exactly at a chapter's beginning.
                // insertTitleByDefault applies to chapters without an entry in insertTitle.
                if (offset == chapter.offset && insertTitle.get(chapter.id, insertTitleByDefault)) {
                    val title = chapter.prefix
                    bs.write(title.toByteArray())
                    val titleString = chapter.title
                    bs.write(titleString.toByteArray())
                }
                val chapterRemainLength = chapter.length - (offset - chapter.offset)
                val readLength = Math.min(chapterRemainLength, remainLength)
                val content = getContent(bookId, chapter.id, offset - chapter.offset, readLength)
                bs.write(content)
                if (remainLength > readLength) {
                    offset += readLength
                    remainLength -= readLength
                } else {
                    break
                }
            }
        }
        return bs.readByteArray()
    }

    /**
     * Column names shared by the schema and all queries. Queries read columns by position, so the
     * select lists and the getBlob and getInt indexes must change together.
     */
    object ChapterTable {

        val FieldId = "id"
        val FieldSequence = "sequence"
        val FieldTitle = "title"
        val FieldLength = "length"
        val FieldWordCount = "wordCount"
        val FieldConfig = "config"
        val FieldLines = "lines"
        val FieldPages = "pages"
        val FieldPagesInChar = "pagesInChar"
        val FieldPagesInIndex = "pagesInIndex"
        val FieldSalt = "salt"
        val FieldStyle = "style"
        val FieldUnzipVersion = "unzipVersion"

    }

    companion object {
        const val TAG = "ReaderStorage"

        /**
         * Maps the integer suffix of a chapter table name to its bookId for chapterUpdateHook. It
         * is one map in the companion, shared by every implementation.
         */
        val BKDRMap = SparseArray<String>()

        /**
         * Declaring id as integer primary key makes it the SQLite rowid, which lets
         * chapterUpdateHook treat its rowId argument as the chapter uid.
         */
        private var sqlCreateTableChapter = "create table if not exists %s (" +
                ChapterTable.FieldId + " integer primary key, " +
                ChapterTable.FieldSequence + " integer, " +
                ChapterTable.FieldTitle + " varchar, " +
                ChapterTable.FieldLength + " integer, " +
                ChapterTable.FieldWordCount + " integer, " +
                ChapterTable.FieldConfig + " varchar, " +
                ChapterTable.FieldLines + " blob, " +
                ChapterTable.FieldPages + " blob, " +
                ChapterTable.FieldPagesInChar + " blob, " +
                ChapterTable.FieldPagesInIndex + " blob, " +
                ChapterTable.FieldSalt + " blob, " +
                ChapterTable.FieldStyle + " blob, " +
                ChapterTable.FieldUnzipVersion + " integer " +
                ")"

        /**
         * Both index names take bookId first and the table name second, matching the argument
         * order in createChapterTable.
         */
        private var sqlCreateIndexChapterSalt = "create index if not exists chapter_index_salt_%s on %s (" + ChapterTable.FieldSalt + ")"

        private var sqlCreateIndexChapterSequence = "create index if not exists chapter_index_sequence_%s on %s (" + ChapterTable.FieldSequence + ")"

        private var sqlDeleteAllChapters = "delete from %s"

        private var sqlDeleteChapterByChapterUid = "delete from %s where " + ChapterTable.FieldId + " = ? "

    }

}
