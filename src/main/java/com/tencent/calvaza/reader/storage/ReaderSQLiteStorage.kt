/*
 * Keeps book records and the shared reader setting in a SQLite database, and reads encrypted
 * chapter content, page index blocks and style files from storage paths. createInstance hands out
 * one shared instance. Each book row is keyed by a positive BKDR hash of the book id and holds its
 * version, title and last-read progress as JSON. Chapter-level calls are passed to every
 * ReaderStorage in chapterStorageList, and so are row changes reported by the update hook, unless
 * an upgrade is running or the change is to the setting row, which reloads mSetting instead.
 * Progress and styles are read through lastReadCache and styleCache, whose loaders call
 * loadLastRead and loadStyle.
 */
package com.tencent.calvaza.reader.storage

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.util.Log

import com.alibaba.fastjson.JSON
import com.galvito.cssparser.PropertyValue
import com.qmuiteam.qmui.util.c_2
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.kvDomain.customize.BookProgressInfo
import com.tencent.calvaza.reader.Reader
import com.tencent.calvaza.reader.parser.epub.EPubParser
import com.tencent.calvaza.storage.setting.BookSetting
import com.tencent.calvaza.reader.storage.setting.ReaderSetting
import com.tencent.calvaza.util.crypto.GilbertVernam
import com.tencent.calvaza.util.DeviceId
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX
import com.tencent.calvaza.util.rdm.WRCrashReport

import d.c.b.a.m
import d.c.b.a.n
import d.c.b.b.d_2
import d.c.b.b.e_2
import d.c.b.b.g_2

import java.io.BufferedInputStream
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
import java.util.HashMap
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import moai.core.utilities.Indexes
import moai.core.utilities.string.StringExtention
import moai.core.utilities.structure.Size
import moai.io.Caches
import moai.io.Files
import moai.io.Hashes

import rx.Observable
import rx.schedulers.Schedulers

/**
 * dbFilePath is the full database file path, which createInstance builds as the given directory
 * plus DBNAME. The open helper is built with schema VERSION, so opening an older file runs
 * onUpgrade.
 */
class ReaderSQLiteStorage(context: Context, var dbFilePath: String) : SQLiteOpenHelper(context, dbFilePath, null, VERSION) {
    /**
     * Filled lazily by the setting getter and refilled by loadDefaultSetting whenever the update
     * hook sees the setting row change.
     */
    private var mSetting: ReaderSetting? = null
    /**
     * Set only for the length of onUpgrade so the update hook ignores the rows the migration
     * rewrites.
     */
    private val mIsUpgrading = AtomicBoolean(false)
    /**
     * Every chapter operation and hook event is forwarded to each entry here. init adds only
     * BookStorage.sharedInstance().
     */
    private val chapterStorageList = ArrayList<ReaderStorage>()
    /**
     * Its loader wraps loadLastRead's result with n.b. saveLastRead writes new values here before
     * the database write.
     */
    private val lastReadCache: g_2<String, n<BookProgressInfo>>
    /**
     * Filled through loadStyle. A missing or unreadable style file yields an empty StyleList
     * rather than an error.
     */
    private val styleCache: g_2<Int, EPubParser.StyleList>

    companion object {
        const val DBNAME = "WRBook"
        private const val TAG = "ReaderSQLiteStorage"
        private const val TABLE_BOOK: String = "book"
        private const val TABLE_SETTING: String = "setting"
        private const val DEFAULT_SETTING_ID = 1
        private const val VERSION = 2
        // Seeded with the time and used only by isNeedReport to sample success logs.
        private val random = Random(System.currentTimeMillis())

        // Holds the single shared instance. It stays null until createInstance succeeds, so
        // sharedInstance can return null before then.
        private val instance = AtomicReference<ReaderSQLiteStorage>()

        // Uses a compare-and-set loop, so concurrent callers all get the same object. A thread
        // that loses the race drops the helper it built and loops, then returns the winner's
        // instance. Any later call ignores context and dbPath and returns the existing instance.
        fun createInstance(context: Context, dbPath: String): ReaderSQLiteStorage {
            while (true) {
                val oldInstance = instance.get()
                if (null != oldInstance) {
                    return oldInstance
                }
                val newInstance = ReaderSQLiteStorage(context, dbPath + File.separator + DBNAME)
                if (instance.compareAndSet(null, newInstance)) {
                    return newInstance
                }
            }
        }

        fun sharedInstance(): ReaderSQLiteStorage? {
            return instance.get()
        }

        // The primary key id stores Hashes.BKDRHashPositiveInt(bookId), not the book id itself,
        // and every query below matches on that hash. lastRead holds BookProgressInfo JSON, or
        // BookSetting JSON in files from before version 2.
        private var sqlCreateBook = "create table if not exists " + TABLE_BOOK + " (" +
                BookTable.fieldId + " integer primary key, " +
                BookTable.fieldBookId + " varchar, " +
                BookTable.fieldVersion + " varchar, " +
                BookTable.fieldTitle + " varchar, " +
                BookTable.fieldLastRead + " varchar, " +
                BookTable.fieldLength + " integer " + ")"

        // Holds a single row with id DEFAULT_SETTING_ID, whose setting column is the ReaderSetting
        // serialized to JSON.
        private var sqlCreateSetting = "create table if not exists " + TABLE_SETTING + " (" +
                SettingTable.fieldId + " integer primary key, " +
                SettingTable.fieldSetting + " varchar " + ")"

        private object BookTable {
            val fieldId = "id"
            val fieldBookId = "bookId"
            val fieldVersion = "version"
            val fieldTitle = "title"
            val fieldLastRead = "lastRead"
            val fieldLength = "length"
        }

        private object SettingTable {
            val fieldId = "id"
            val fieldSetting = "setting"
        }
    }

    /**
     * Write-ahead logging is enabled here, before any connection is opened. This lets the
     * io-thread write in saveLastRead run while other threads read.
     */
    init {
        setWriteAheadLoggingEnabled(true)
        chapterStorageList.add(BookStorage.sharedInstance())
        // Each missing key is filled by loadLastRead. saveLastRead puts n.c(progress) for the same
        // key directly.
        lastReadCache = d_2.g().a(object : e_2<String, n<BookProgressInfo>>() {
            override fun load(key: String): n<BookProgressInfo> {
                return n.b(loadLastRead(key))
            }
        })
        // The loader is cast to e_2<Any, Any> and the result back to g_2<Int, StyleList> so it
        // fits the chained builder call's signature.
        styleCache = d_2.g().e().a(object : e_2<Int, EPubParser.StyleList>() {
            override fun load(key: Int): EPubParser.StyleList {
                return loadStyle(key)
            }

        } as e_2<Any, Any>) as g_2<Int, EPubParser.StyleList>
    }

    private fun hasFile(fileName: String): Boolean {
        var length = 0
        try {
            val resource = URL("file", "", -1, "/" + fileName, null)
            val input = resource.openStream()
            length = input.available()
            if (length > 0) {
                if (isDataCorrupted(input)) {
                    length = 0
                    File(fileName).delete()
                }
            }
            input.close()
        } catch (e: Exception) { }


        return length > 0
    }

    private fun isDataCorrupted(input: InputStream): Boolean {
        val reader = InputStreamReader(input)
        val buffer = Caches.chars()
        try {
            reader.read(buffer, 0, 5)
            for (i in 0..4) {
                val sBuffer = Caches.buffer(buffer[i])
                val s = CharBuffer.wrap(sBuffer).toString()
                val sData = s.toByteArray(Charsets.UTF_8)
                if (!Reader.validUTF8(sData)) {
                    return true
                }
            }
        } catch (e: IOException) {
        }
        return false
    }

    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        // The hook runs for row changes on this connection. Changes to the setting row reload
        // mSetting, so saveSetting's replace refreshes it from the stored JSON. Every other row
        // change is passed to each chapter storage.
        db.addUpdateHook { type, dbName, tableName, rowId ->
            if (mIsUpgrading.get()) {
                WRLog.log(Log.WARN, TAG, "db is upgrading, ignore updateHook")
            } else if (tableName == TABLE_SETTING && rowId == DEFAULT_SETTING_ID) {
                loadDefaultSetting()
            } else {
                for (chapterStorage in chapterStorageList) {
                    chapterStorage.chapterUpdateHook(type, dbName, tableName, rowId)
                }
            }
        }
    }

    /**
     * Creates both tables on a fresh database, then empties the book directory so no book files
     * stay behind without a matching row. If cleaning fails, the IOException is rethrown unchecked
     * and creation aborts.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(sqlCreateBook)
        db.execSQL(sqlCreateSetting)
        val bathPath = PathStorage.getBookPath()
        try {
            var file = File(bathPath)
            if (file.exists() && file.isDirectory) {
                Files.cleanDirectory(File(bathPath))
            }
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The flag is cleared in finally, so the hook resumes even if the migration throws.
        mIsUpgrading.set(true)
        try {
            onUpgradeBookSettingToProgress(db, oldVersion)
        } finally {
            mIsUpgrading.set(false)
        }
    }

    private fun onUpgradeBookSettingToProgress(db: SQLiteDatabase, oldVersion: Int) {
        // Only databases older than version 2 are migrated. For them, the lastRead column changes
        // from BookSetting JSON to BookProgressInfo JSON.
        if (oldVersion >= 2) return
        try {
            val cursor = db.rawQuery(("SELECT " + BookTable.fieldBookId + ","
                    + BookTable.fieldVersion + ","
                    + BookTable.fieldLastRead + " FROM " + TABLE_BOOK
                    + " WHERE " + BookTable.fieldLastRead
                    + " IS NOT NULL"), emptyArray())
            // All rows are collected first and the cursor is closed before any update. An
            // exception on any row, such as bad JSON, jumps to the catch, so no row is rewritten
            // and the failure is only logged.
            val progressContentValuesMap = HashMap<String, BookProgressInfo>()
            cursor?.apply {
                if (moveToFirst()) {
                    do {
                        val bookId = getString(0)
                        val bookVersion = getString(1)
                        val lastRead = getString(2)
                        val bookSetting = JSON.parseObject(lastRead, BookSetting::class.java)
                        val contentValues = BookProgressInfo()
                        contentValues.appId = DeviceId.get(WRApplicationContext.sharedInstance())
                        // A non-numeric version becomes 0. For example "12" gives 12 and "v12"
                        // gives 0.
                        if (StringExtention.isNum(bookVersion)) {
                            contentValues.bookVersion = Integer.valueOf(bookVersion)
                        } else {
                            contentValues.bookVersion = 0
                        }
                        contentValues.chapterUid = bookSetting.lastReadChapterUid
                        contentValues.chapterOffset = bookSetting.lastReadChapterPosition
                        contentValues.updateTime = Date(bookSetting.lastReadTime)
                        progressContentValuesMap[bookId] = contentValues
                    } while (moveToNext())
                }
                close()
            }

            // Each row is found again by the hash of its bookId, the same key the table uses. Only
            // lastRead is replaced; title and version stay as they were.
            for (entry in progressContentValuesMap) {
                val contentValues = ContentValues().apply {
                    put(BookTable.fieldLastRead, JSON.toJSONString(entry.value))
                }
                db.update(TABLE_BOOK, contentValues, BookTable.fieldId + "=?",
                        arrayOf(Hashes.BKDRHashPositiveInt(entry.key).toString()))
            }
        } catch (e: Exception) {
            WRLog.log(6, TAG, "onUpgradeBookSettingToProgress failed", e)
        }

    }

    /**
     * nextInt(probability) returns 0 to probability-1, so with 100 this is true about once per
     * hundred calls.
     */
    private fun isNeedReport(probability: Int): Boolean {
        return 1 == random.nextInt(probability)
    }

    /**
     * Reads length bytes starting at byte offset start of the chapter file, then decrypts them in
     * place with key and start. Every failure is logged and returns the empty array instead of
     * throwing, and so does a length of zero or less.
     */
    fun getContent(bookId: String, uid: Int, start: Int, length: Int, key: ByteArray?): ByteArray {
        var result = Caches.emptyBytes()

        if (length <= 0) {
            return result
        }

        try {
            // A missing or empty key is logged and passed to m.a(false, …). The read below is
            // still attempted.
            if (key == null || key.size == 0) {
                WeTeX.WTLog.ossLog("empty_encrypt_key")
                m.a(false, "getContent: key is missing")
            }
            val input = BufferedInputStream(FileInputStream(PathStorage.getStoragePath(bookId, uid)))
            val skipped: Long
            var content: ByteArray
            val read: Int
            try {
                // skip may stop early, so the skipped count is checked against start. read may
                // return fewer than length bytes. If it returns -1 at end of file, ByteArray(-1)
                // throws and the method falls to the catch.
                skipped = input.skip(start.toLong())
                content = ByteArray(length)
                read = input.read(content, 0, length)
            } finally {
                input.close()
            }
            m.b(skipped == start.toLong(), String.format("skipped[%d] != start[%d]", skipped, start))
            // A short read is kept rather than rejected. For example, length 4096 with 1000 bytes
            // left returns a 1000-byte array and logs the mismatch.
            val needTruncate = length != read
            if (needTruncate) {
                val shrinkResult: ByteArray = ByteArray(read)
                System.arraycopy(content, 0, shrinkResult, 0, read)
                content = shrinkResult
                WeTeX.WTLog.assertLog(TAG, String.format("read[%d] != length[%d]", read, length), RuntimeException("content length miss match"))
            }
            // Decryption runs on the truncated array with the original start offset, so the key is
            // applied from the same file position that was read.
            GilbertVernam.decrypt(content, 0, content.size, key, start)
            result = content

            if (isNeedReport(100)) {
                WeTeX.WTLog.ossLog("get_content_success")
            }

            return result
        } catch (e: Exception) {
            WeTeX.WTLog.assertLog(TAG, String.format("getContent failed: id=%s, start=%d, length=%d", bookId, start, length), e)
            WeTeX.WTLog.ossLog("get_content_failed")

            return result
        }

    }

    /**
     * pagesInIndex holds 8 cumulative byte offsets per page, and page p's spans end at pages[8p]
     * to pages[8p+7]. One contiguous block covering pages pageStart to pageStart+length-1 is read,
     * then split into 8 decoded IntArrays per page.
     */
    fun getIndex(bookId: String, index: ChapterIndex, pageStart: Int, length: Int): List<Array<IntArray>> {
        val result = ArrayList<Array<IntArray>>(length)

        // Returns before the m.a range checks, so a length of 0 is allowed for any pageStart.
        if (length == 0) return result
        m.a(pageStart < index.pagesInIndex.size, String.format("pageStart %d should less then pages index", pageStart))
        m.a((pageStart + length) < index.pagesInIndex.size, String.format("pageStart %d + length %d should less then pages index", pageStart, length))

        val pages = index.pagesInIndex
        // The block begins where the previous page's last span ends, or at 0 for page 0. For
        // example, pageStart 2 gives offset pages[15].
        val offset = if (pageStart == 0) 0 else pages[8 * pageStart - 1]
        // The end is clamped to the array size. For pageStart 2 and length 1, blockLength is
        // pages[23] - pages[15].
        val blockLength = pages[Math.min((pageStart + length) * 8, pages.size) - 1] - offset
        try {
            val bufferedInputStream = BufferedInputStream(FileInputStream(index.indexPath))
            val fileLength = bufferedInputStream.available()
            try {
                val skipped = bufferedInputStream.skip(offset.toLong())
                var read = Caches.bytes(blockLength)
                val readCount = bufferedInputStream.read(read, 0, blockLength)

                // Pages are decoded only if the whole block was skipped to and read. Otherwise the
                // list stays empty and is returned without an error.
                if (skipped == offset.toLong() && readCount == blockLength) {
                    for (page in pageStart until (pageStart + length)) {
                        val spanList = Array<IntArray>(8, { IntArray(0) })
                        for (spanIndex in 0..7) {
                            spanList[spanIndex] = IntArray(8)
                        }
                        result.add(spanList)
                        // Each span is cut from the block by subtracting offset from its absolute
                        // file position. Span 0 runs from spanStart to pages[8*page], and span i
                        // from pages[8*page+i-1] to pages[8*page+i].
                        val spanStart = if (page == 0) 0 else pages[8 * page - 1]
                        spanList[0] = Indexes.decodeHaffman(read, spanStart - offset, pages[8 * page] - spanStart)
                        for (i in 1..7) {
                            val start = pages[8 * page - 1 + i]
                            val end = pages[8 * page + i]
                            // Spans 5 to 7 are only Huffman-decoded. Spans 1 to 4 then go through
                            // decodeRepeat, and span 0 is only Huffman-decoded.
                            if (i > 4) {
                                spanList[i] = Indexes.decodeHaffman(read, start - offset, end - start)
                            } else {
                                spanList[i] = Indexes.decodeRepeat(Indexes.decodeHaffman(read, start - offset, end - start))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any decode or read failure reports the sizes, deletes the index file and
                // rethrows. An IOException is then caught below and returns the pages decoded so
                // far; any other exception reaches the caller.
                val msg = "chapterIndex length is:" + index.config.indexLength + " file Path:" + index.indexPath + " file length is:" + fileLength + " uid:" + index.id + "pageStart:" + pageStart + " length:" + length
                WRCrashReport.reportToRDM(msg)
                Files.delFile(index.indexPath)
                throw e
            } finally {
                bufferedInputStream.close()
            }

            if (isNeedReport(100)) {
                WeTeX.WTLog.ossLog("get_index_success")
            }
        } catch (e: IOException) {
            // Catches IO failures from opening the file too. The caller then gets the partial or
            // empty list.
            WeTeX.WTLog.assertLog(TAG, String.format("getIndex failed: id=%s, start=%d, length=%d. fallback with zero.", bookId, pageStart, length), e)
            WeTeX.WTLog.ossLog("get_index_failed")
        }
        return result
    }

    /**
     * Goes through lastReadCache, so repeat calls for a book do not hit the database until
     * saveLastRead replaces the entry.
     */
    fun getLastRead(bookId: String): BookProgressInfo? {
        return lastReadCache.a(bookId).c()
    }

    /**
     * Reads the lastRead JSON from the row whose id is the book id's hash. It returns null when
     * there is no such row.
     */
    private fun loadLastRead(bookId: String): BookProgressInfo? {
        var readableDatabase = this.readableDatabase
        val builder = StringBuilder("select ")
        builder.append(BookTable.fieldLastRead).append(" from ").append(TABLE_BOOK).append(" where ")
                .append(BookTable.fieldId).append(" = ?")

        val cursor = readableDatabase.rawQuery(builder.toString(), arrayOf(Hashes.BKDRHashPositiveInt(bookId).toString()))
        var result: BookProgressInfo? = null
        cursor?.apply {
            if (moveToFirst()) {
                result = JSON.parseObject(getString(0), BookProgressInfo::class.java)
            }
            close()
        }
        return result
    }

    /**
     * Returns the stored version text as is, or null when the book has no row.
     */
    fun getVersion(bookId: String): String? {
        val builder = StringBuilder("select ")
        builder.append(BookTable.fieldVersion).append(" from ").append(TABLE_BOOK).append(" where ")
                .append(BookTable.fieldId).append("=?")
        var result: String? = null
        val db = readableDatabase
        var cursor = db.rawQuery(builder.toString(), arrayOf(Hashes.BKDRHashPositiveInt(bookId).toString()))
        cursor?.apply {
            if (moveToFirst()) {
                result = getString(0)
            }
            close()
        }
        return result
    }

    /**
     * Same query as getVersion but converted to Int. It returns 0 when m.a(result) holds or the
     * text is not an integer, for example "3" gives 3 and "v3" gives 0.
     */
    fun getVersionNumb(bookId: String): Int {
        val builder = StringBuilder("select ")
        builder.append(BookTable.fieldVersion).append(" from ").append(TABLE_BOOK).append(" where ")
                .append(BookTable.fieldId).append("=?")
        var result: String? = null
        val db = readableDatabase
        db?.apply {
            var cursor = rawQuery(builder.toString(), arrayOf<String?>(Hashes.BKDRHashPositiveInt(bookId).toString()))
            cursor?.apply {
                if (moveToFirst()) {
                    result = getString(0)
                }
                close()
            }

        }
        if (m.a(result)) {
            return 0
        }
        try {
            return Integer.valueOf(result)
        } catch (e: Exception) {
            WRLog.log(6, TAG, "Error getVersion(): version: " + result + ", E: " + e)
            return 0
        }
    }

    /**
     * Only updates an existing row. For a book never passed to createBook, nothing is written.
     */
    fun setVersion(bookId: String, version: String) {
        val db = writableDatabase
        val values = ContentValues()
        values.put(BookTable.fieldVersion, version)
        db.update(TABLE_BOOK, values, BookTable.fieldId + "=?",
                arrayOf(Hashes.BKDRHashPositiveInt(bookId).toString()))
    }

    /**
     * Returns at once; the work runs on the io scheduler. updateTime is set only when non-null,
     * otherwise BookProgressInfo's own value stays. bookVersion is read from the database on that
     * background thread.
     */
    fun saveLastRead(bookId: String, chapterUid: Int, chapterIdx: Int, position: Int, pageOffset: Int, summary: String, updateTime: Date?) {
        Observable.fromCallable {
            val db = writableDatabase
            val contentValues = ContentValues()
            val saveProgress = BookProgressInfo()
            saveProgress.run {
                this.chapterUid = chapterUid
                this.chapterIdx = chapterIdx
                this.chapterOffset = position
                this.pageOffset = pageOffset
                this.appId = DeviceId.get(WRApplicationContext.sharedInstance())
                this.summary = summary
                this.bookVersion = getVersionNumb(bookId)
                updateTime?.let {
                    this.updateTime = updateTime
                }
            }
            // The in-memory entry is replaced before the database write, so getLastRead sees the
            // new progress even if the row update finds no row.
            lastReadCache.put(bookId, n.c(saveProgress))
            contentValues.put(BookTable.fieldLastRead, JSON.toJSONString(saveProgress))
            // Updates only an existing row. The whole progress object is stored as JSON in
            // lastRead.
            db.update(TABLE_BOOK, contentValues, "" + BookTable.fieldId + "=?",
                    arrayOf(Hashes.BKDRHashPositiveInt(bookId).toString()))
            WeTeX.WTLog.log(4, TAG, "real save last read bookId:$bookId chapterUid:$chapterUid progress:$saveProgress")
            true
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Forwarded to each registered chapter storage, here and in the next three methods, which keep
     * no state of their own.
     */
    fun addChapter(bookId: String, chapterUid: Int, idx: Int, lastChapterIdx: Int, title: String) {
        for (chapterStorage in chapterStorageList) {
            chapterStorage.addChapter(bookId, chapterUid, idx, lastChapterIdx, title)
        }
    }

    fun deleteChapter(id: String, idx: Int) {
        for (chapterStorage in chapterStorageList) {
            chapterStorage.deleteChapter(id, idx)
        }
    }

    fun deleteChapters(id: String, uids: List<Int>) {
        for (chapterStorage in chapterStorageList) {
            chapterStorage.deleteChapters(id, uids)
        }
    }

    fun cleanupChapter(id: String, uids: IntArray) {
        for (chapterStorage in chapterStorageList) {
            chapterStorage.cleanupChapter(id, uids)
        }
    }

    /**
     * On first access loads the stored row. If there is no row or its JSON is null, a new
     * ReaderSetting is used but not saved until saveSetting runs.
     */
    val setting: ReaderSetting get() {
        if (mSetting == null) {
            loadDefaultSetting()
            if (mSetting == null) {
                WRLog.log(Log.INFO, TAG, "setting is null")
                mSetting = ReaderSetting()
            }
        }
        return mSetting!!
    }

    /**
     * styleCache loads on demand through loadStyle, and the StyleList it holds is returned as the
     * list of property deques.
     */
    fun getStyle(index: Int): List<Deque<PropertyValue>> {
        return styleCache.a(index)
    }

    /**
     * Style files are named by their numeric index inside the style directory. A missing file,
     * unreadable JSON or a null parse all return an empty StyleList.
     */
    fun loadStyle(index: Int): EPubParser.StyleList {
        try {
            val styleFile = PathStorage.getStylePath() + File.separator + index
            val inputStream = FileInputStream(styleFile)
            try {
                // The stream is closed in finally even when parsing throws, and the outer catch
                // turns that throw into an empty list.
                val styleIdx = JSON.parseArray(Caches.toString(inputStream))
                            ?: return EPubParser.StyleList()
                return EPubParser.StyleList.from(styleIdx)
            } finally {
                inputStream.close()
            }
        } catch (e: Exception) {
            return EPubParser.StyleList()
        }
    }

    private fun loadDefaultSetting() {
        val db = readableDatabase
        val builder = StringBuilder()
        builder.append("select ").append(SettingTable.fieldSetting).append(" from ")
                .append(TABLE_SETTING).append(" where ").append(SettingTable.fieldId).append(" = ?")
        val cursor = db.rawQuery(builder.toString(), arrayOf(DEFAULT_SETTING_ID.toString()))
        cursor?.apply {
            if (moveToFirst()) {
                val json = getString(0)
                if (null != json) {
                    mSetting = JSON.parseObject(json, ReaderSetting::class.java)
                }
            }
            close()
        }
    }

    /**
     * Stores the page size for the current orientation and returns true only when it saved a
     * change.
     */
    fun updatePageWidthHeight(orientation: Int, size: Size): Boolean {
        val readerSetting = setting
        // Any orientation other than 2 is stored as 1.
        val settingOrientation = if (orientation == 2) 2 else 1

        if (readerSetting.pageWidth != 0 && readerSetting.pageHeight != 0 &&
                settingOrientation == readerSetting.screenOrientation) {
            // On API 26 and later, with orientation 1 and c_2.a() true, a taller height is
            // ignored. For example, stored 1080x2000 with new 1080x2100 returns false, while
            // 1080x1900 or a new width saves and returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && settingOrientation == 1 && c_2.a()) {
                if (size.width != readerSetting.pageWidth || size.height < readerSetting.pageHeight) {
                    readerSetting.pageWidth = size.width
                    readerSetting.pageHeight = size.height
                    saveSetting(readerSetting)
                    return true
                }
                return false
            } else if (size.width != readerSetting.pageWidth || size.height != readerSetting.pageHeight) {
                readerSetting.pageWidth = size.width
                readerSetting.pageHeight = size.height
                saveSetting(readerSetting)
                return true
            } else {
                return false
            }
        } else {
            // Runs when the orientation changed or no size was stored yet (a width or height of
            // 0). Orientation and both dimensions are overwritten.
            readerSetting.screenOrientation = settingOrientation
            readerSetting.pageWidth = size.width
            readerSetting.pageHeight = size.height
            saveSetting(readerSetting)
            return true
        }
    }

    /**
     * mSetting is set first so readers see the new values at once. The replace below also triggers
     * the update hook, which reloads mSetting from the stored JSON.
     */
    fun saveSetting(setting: ReaderSetting) {
        this.mSetting = setting
        val db = writableDatabase
        val values = ContentValues()
        values.put(SettingTable.fieldId, DEFAULT_SETTING_ID)
        values.put(SettingTable.fieldSetting, JSON.toJSONString(setting))
        // replace inserts the row with id DEFAULT_SETTING_ID or overwrites it, so the setting
        // table never holds more than that one row.
        db.replace(TABLE_SETTING, null, values)
    }

    fun invalidateChapterData(id: String) {
        for (chapterStorage in chapterStorageList) {
            chapterStorage.invalidateChapter(id)
        }
    }

    /**
     * All steps run in one transaction. If any step throws, setTransactionSuccessful is skipped,
     * the exception propagates and endTransaction rolls back.
     */
    fun createBook(id: String, title: String, version: Int, downloadType: ReaderStorage.BookType) {
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val idNum = Hashes.BKDRHashPositiveInt(id)
            for (chapterStorage in chapterStorageList) {
                chapterStorage.createChapterTable(id)
            }
            val values = ContentValues()
            values.put(BookTable.fieldBookId, id)
            values.put(BookTable.fieldTitle, title)
            values.put(BookTable.fieldVersion, version)
            // Updating first keeps an existing row's lastRead progress. Only when no row matches
            // is a new row inserted with the hashed id.
            if (db.update(TABLE_BOOK, values, BookTable.fieldId + "=?", arrayOf(idNum.toString())) == 0) {
                values.put(BookTable.fieldId, idNum)
                db.replace(TABLE_BOOK, null, values)
            }

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        WeTeX.WTLog.log(Log.INFO, TAG, "createBook:$id,version:$version")
    }

    /**
     * Book files are deleted before the database work, and failures are only printed. If the
     * transaction rolls back, files already removed from disk stay removed.
     */
    fun deleteBook(id: String) {
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val book = PathStorage.getBookPath(id)
            val folder = File(book)
            // The folder is emptied and then removed. Its contents are gone even if a later
            // database step fails.
            Files.cleanDirectory(folder)
            Files.deleteDirectory(folder)

            /// 清理数据库
            val idNum = Hashes.BKDRHashPositiveInt(id)
            for (chapterStorage in chapterStorageList) {
                chapterStorage.deleteAllChapter(id)
            }
            db.delete(TABLE_BOOK, BookTable.fieldId + " = ?", arrayOf<String>(idNum.toString()))
            for (chapterStorage in chapterStorageList) {
                chapterStorage.invalidateChapter(id)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
        WeTeX.WTLog.log(Log.INFO, TAG, "deleteBook:$id")
    }

    /**
     * The chapter's download file is deleted quietly, so a missing file does not stop the
     * per-storage cleanup that follows.
     */
    fun clearChapterData(bookId: String, chapterId: Int) {
        val path = PathStorage.getDownloadPath(bookId, chapterId)
        Files.deleteQuietly(File(path))

        for (chapterStorage in chapterStorageList) {
            chapterStorage.clearChapterData(bookId, chapterId)
        }
    }
}
