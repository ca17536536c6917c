/*
 * Keeps the reader's on-device book data in one SQLite database, with a book table keyed by a
 * positive hash of the book id and a one-row setting table. Reading progress and parsed style
 * lists are held in Guava loading caches, which fall back to database or file loads on a miss.
 * Chapter index and encrypted content bytes are read straight from files under PathStorage paths.
 * Chapter-level operations are forwarded to every ReaderStorage in chapterStorageList. A single
 * instance is shared through createInstance, and a row update hook keeps the in-memory setting and
 * the chapter storages in step with database writes.
 */
package com.tencent.calvaza.storage

import com.tencent.calvaza.R
import android.content.ContentValues
import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.util.Log

import com.alibaba.fastjson.JSON
import com.google.common.base.Optional
import com.google.common.base.Preconditions
import com.google.common.base.Strings
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.galvito.cssparser.PropertyValue
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.accountservice.domain.AccountSetsInterface
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.deviceutil.DeviceId
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.reader.parser.epub.StyleList
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.setting.BookSetting
import com.tencent.calvaza.storage.setting.ReaderSetting
import com.tencent.calvaza.storage.setting.ReaderSettingInterface
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX
import com.tencent.calvaza.util.crypto.GilbertVernam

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
import moai.core.utilities.structure.Size
import moai.io.Caches
import moai.io.Files
import moai.io.Hashes

import rx.Observable
import rx.schedulers.Schedulers

class ReaderSQLiteStorage(context: Context, var dbFilePath: String) : SQLiteOpenHelper(context, dbFilePath, null, VERSION) {
    /**
     * Lazily filled by getSetting or loadDefaultSetting, and replaced by saveSetting; null until
     * the first load.
     */
    private var loadedSetting: ReaderSettingInterface? = null

    /** Property form of getSetting() for Kotlin readers. */
    val setting: ReaderSettingInterface
        get() = getSetting()
    /**
     * True only while onUpgrade runs, so that the update hook skips reloads and chapter callbacks
     * during migration.
     */
    private val mIsUpgrading = AtomicBoolean(false)
    /**
     * Receivers of every chapter-level call; the constructor adds BookStorage as its only entry.
     */
    private val chapterStorageList = ArrayList<ReaderStorage>()
    /**
     * Progress per book id, wrapped in Optional because a Guava CacheLoader may not return null,
     * so a book with no stored progress is cached as absent.
     */
    private val lastReadCache: LoadingCache<String, Optional<BookProgressInfo>>
    /**
     * Uses weak values, so a style list can be dropped once no caller holds it and is then
     * reloaded from its file.
     */
    private val styleCache: LoadingCache<Int, StyleList>

    /**
     * Reports whether the file at uri has readable bytes, with the length taken from available().
     * A file whose first characters fail the check is deleted and reported as absent, and any
     * exception also gives false.
     */
    private fun hasFile(uri: String): Boolean {
        var length = 0
        try {
            val istream: InputStream = URL("file", "", -1, "/$uri", null).openStream()
            length = istream.available()
            if (length > 0 && isDataCorrupted(istream)) {
                File(uri).delete()
                length = 0
            }
            istream.close()
        } catch (e: Exception) {
        }
        return if (length > 0) {
            true
        } else {
            false
        }
    }

    /**
     * Reads the first five characters through an InputStreamReader and returns true as soon as any
     * one fails Utils.validUTF8. An IOException during the read is ignored, which gives false.
     */
    private fun isDataCorrupted(inStream: InputStream): Boolean {
        val inReader = InputStreamReader(inStream)
        val firstChars = Caches.chars()
        try {
            inReader.read(firstChars, 0, 5)
            for (j in 0..4) {
                if (!Utils.validUTF8(CharBuffer.wrap(Caches.buffer(firstChars[j])).toString().toByteArray(charset("utf-8")))) {
                    return true
                }
            }
        } catch (e: IOException) {
        }

        return false
    }


    /**
     * Turns on write-ahead logging, registers BookStorage and builds both caches before any method
     * can use them.
     */
    init {

        setWriteAheadLoggingEnabled(true)
        chapterStorageList.add(BookStorage)
        lastReadCache = CacheBuilder.newBuilder()
                .build(object : CacheLoader<String, Optional<BookProgressInfo>>() {
                    override fun load(key: String): Optional<BookProgressInfo> {
                        return Optional.fromNullable(loadLastRead(key))
                    }
                })
        styleCache = CacheBuilder.newBuilder()
                .weakValues().build(object : CacheLoader<Int, StyleList>() {
                    // The loader's key is declared nullable, so it is asserted non-null before
                    // calling loadStyle.
                    override fun load(key: Int?): StyleList {
                        return loadStyle(key!!)
                    }

                })
    }

    /**
     * Returns true when a draw from [0, odds) hits 1, so isNeedReport(100) is true about once per
     * 100 calls; odds must be positive.
     */
    private fun isNeedReport(odds : Int) : Boolean {
        val rnd = random.nextInt(odds)
        if( rnd == 1) {
            return true
        }
        return false
    }

    /**
     * Parses the setting row with id DEFAULT_SETTING_ID into loadedSetting. If the row is missing
     * or its column is null, loadedSetting keeps its previous value.
     */
    private fun loadDefaultSetting() {
        val db = readableDatabase
        db.rawQuery("select ${SettingTable.fieldSetting} from setting where ${SettingTable.fieldId} = ?",
                arrayOf(DEFAULT_SETTING_ID.toString())).run {
            if (this != null) {
                if (this.moveToFirst()) {
                    val settingStr = this.getString(0)
                    if (settingStr != null) {
                        loadedSetting = JSON.parseObject(settingStr, ReaderSetting::class.java)
                    }
                }
                close()
            }
        }
    }

    /**
     * Loads the setting on first use. When the table holds no setting, a default ReaderSetting is
     * used instead; it is held in memory but not written back.
     */
    @JvmName("loadSetting")
    fun getSetting(): ReaderSettingInterface {
        if (loadedSetting == null) {
            loadDefaultSetting()
            if (loadedSetting == null) {
                WRLog.log(Log.INFO, TAG, "setting is null")
                loadedSetting = ReaderSetting()
            }
        }

        return loadedSetting!!
    }

    /**
     * Creates both tables and then empties the books directory, so the files on disk begin in step
     * with the new, empty tables. An IOException aborts creation as a RuntimeException.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(sqlCreateBook)
        db.execSQL(sqlCreateSetting)
        val dirs = PathStorage.getBookPath()
        try {
            val fileDirs = File(dirs)
            if (fileDirs.exists() && fileDirs.isDirectory) {
                Files.cleanDirectory(File(dirs))
            }
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Looks up the lastRead JSON for the hashed book id and parses it. Gives null when no row
     * matches; the cursor is closed on both paths.
     */
    private fun loadLastRead(bookId: String): BookProgressInfo? {
        val db = readableDatabase
        db.rawQuery("select ${BookTable.fieldLastRead} from book where ${BookTable.fieldId} = ?",
                arrayOf(Hashes.BKDRHashPositiveInt(bookId).toString())).run {
            if (this != null) {
                var progressInfo : BookProgressInfo? = null
                if (this.moveToFirst()) {
                    progressInfo = JSON.parseObject(this.getString(0), BookProgressInfo::class.java)
                }
                close()
                return progressInfo
            }
        }
        return null
    }

    /**
     * The first call for a book queries the database; later calls are served from the cache until
     * saveLastRead puts a new value. An absent result is cached as well.
     */
    fun getLastRead(bookId: String): BookProgressInfo? {
        return lastReadCache.getUnchecked(bookId).orNull()
    }

    /**
     * Decodes `length` pages of the chapter index starting at pageStart, each page as eight int
     * arrays. Both precondition checks compare against the size of the offset array, not against a
     * page count. If the skip or the read comes up short, the method returns an empty list without
     * logging.
     */
    fun getIndex(bookId: String, index: ChapterIndexInterface, pageStart: Int, length: Int): List<Array<IntArray>> {
        val indexList = ArrayList<Array<IntArray>>(length)
        if (length == 0) {
            return indexList
        }
        Preconditions.checkArgument(pageStart < index.pagesInIndex.size, String.format("pageStart %d should less then pages index", pageStart))
        Preconditions.checkArgument(pageStart + length < index.pagesInIndex.size, String.format("pageStart %d + length %d should less then pages index", pageStart, length))
        var exception: IOException? = null
        // pagesInIndex holds 8 end offsets per page, one for each encoded layer in the index file
        val indexList4Cache = index.pagesInIndex
        // The start is the end offset of the previous page's last layer. For example, pageStart=2
        // reads from entry 15, and with length=3 count is entry 39 minus entry 15, so one read
        // covers all three pages.
        val startOfs = if (pageStart == 0) 0 else indexList4Cache[pageStart * 8 - 1]
        val count = indexList4Cache[Math.min(8 * (pageStart + length), indexList4Cache.size) - 1] - startOfs
        try {
            BufferedInputStream(FileInputStream(index.indexPath)).run {
                val fileSize = this.available()
                try {
                    val skipSize = this.skip(startOfs.toLong())
                    val bufSize = Caches.bytes(count)
                    val readCount = this.read(bufSize, 0, count)
                    if (skipSize == startOfs.toLong() && readCount == count) {
                        for (i in pageStart until pageStart + length) {
                            val currentPageIndex = arrayOf(IntArray(8),
                                    IntArray(8),
                                    IntArray(8),
                                    IntArray(8),
                                    IntArray(8),
                                    IntArray(8),
                                    IntArray(8),
                                    IntArray(8))


                            // The first layer of a page starts where the previous page ended, or
                            // at 0 for page 0, and ends at this page's first offset.
                            val offset = if (i == 0) {
                                0
                            } else {
                                indexList4Cache[i * 8 - 1]
                            }
                            currentPageIndex[0] = Indexes.decodeHaffman(bufSize, offset - startOfs, indexList4Cache[i * 8] - offset)
                            for (j in 1..7) {
                                val chapterStart = indexList4Cache[i * 8 + j - 1]
                                val chapterLength = indexList4Cache[i * 8 + j] - chapterStart
                                // Layers 1 to 4 are run through decodeRepeat after the Huffman
                                // step, while layers 5 to 7 are only Huffman-decoded.
                                if (j > 4) {
                                    currentPageIndex[j] = Indexes.decodeHaffman(bufSize, chapterStart - startOfs, chapterLength)
                                } else {
                                    currentPageIndex[j] = Indexes.decodeRepeat(Indexes.decodeHaffman(bufSize, chapterStart - startOfs, chapterLength))
                                }
                            }
                            indexList.add(currentPageIndex)
                        }
                    }
                } catch (e : Exception) {
                    WRCrashReport.reportToRDM("chapterIndex length is:" + index.config.indexLength
                            + " file Path:" + index.indexPath + " file length is:" + fileSize
                            + " uid:" + index.id + "pageStart:" + pageStart + " length:" + length)
                    Files.delFile(index.indexPath)
                    throw e
                } finally {
                    this.close()
                }
            }
            if (isNeedReport(100)) {
                WeTeX.WTLog.ossLog("get_index_success")
            }
        } catch (e: IOException) {
            exception = e
        }

        // After an IOException, the pages decoded so far are returned. The list may be empty.
        if (exception != null) {
            WeTeX.WTLog.assertLog(TAG, String.format("getIndex failed: id=%s, start=%d, length=%d. fallback with zero.", bookId, pageStart, length), exception)
            WeTeX.WTLog.ossLog("get_index_failed")
        }
        return indexList
    }

    /**
     * Reads `length` bytes at offset `start` from the chapter's storage file and decrypts them
     * with salt, passing start as the position. A missing salt, a skip shorter than start, or any
     * other exception before decryption gives an empty array.
     */
    fun getContent(bookId: String, chapterUid: Int, start: Int, length: Int, salt: ByteArray?): ByteArray {
        var content: ByteArray = Caches.emptyBytes()
        if (length <= 0) return content
        var exception: Exception? = null
        var decrypted = false
        try {
            if (salt == null || salt.isEmpty()) {
                WeTeX.WTLog.ossLog("empty_encrypt_key")
                Preconditions.checkArgument(false, "getContent: key is missing")
            }
            BufferedInputStream(FileInputStream(PathStorage.getStoragePath(bookId, chapterUid))).run {
                try {
                    val skipCount = this.skip(start.toLong())
                    content = ByteArray(length)
                    // At end of file read returns -1, and the resulting negative array size
                    // throws, which ends in the empty result.
                    val count = this.read(content, 0, length).toLong()
                    Preconditions.checkState(skipCount == start.toLong(), String.format("skipped[%d] != start[%d]", skipCount, start))
                    // A short read is kept rather than rejected. For example, asking for 100 bytes
                    // with 60 left returns a 60-byte array, and the mismatch is logged.
                    if (length.toLong() != count) {
                        val fixedContent = ByteArray(count.toInt())
                        System.arraycopy(content, 0, fixedContent, 0, count.toInt())
                        content = fixedContent
                        WeTeX.WTLog.assertLog(TAG, String.format("read[%d] != length[%d]", count, length), RuntimeException("content length miss match"))
                    }
                } finally {
                    close()
                }
            }

            GilbertVernam.decrypt(content, 0, content.size, salt, start)
            decrypted = true
            if (isNeedReport(100)) {
                WeTeX.WTLog.ossLog("get_content_success")
            }
        } catch (e: Exception) {
            exception = e
        }

        if (exception != null) {
            WeTeX.WTLog.assertLog(TAG, String.format("getContent failed: id=%s, start=%d, length=%d", bookId, start, length), exception)
            WeTeX.WTLog.ossLog("get_content_failed")
            // content that was already decrypted is still returned
            if (!decrypted) {
                content = Caches.emptyBytes()
            }
        }
        return content
    }

    /**
     * Always writes row id 1, the DEFAULT_SETTING_ID row; replace either inserts it or overwrites
     * it. The update hook then reparses the row into loadedSetting.
     */
    fun saveSetting(setting: ReaderSettingInterface) {
        this.loadedSetting = setting
        getWritableDatabase().run {
            val values = ContentValues()
            values.put(SettingTable.fieldId, 1)
            values.put(SettingTable.fieldSetting, JSON.toJSONString(setting))
            replace("setting", null, values)
        }
    }

    /**
     * Runs on the IO scheduler and returns at once; errors go to the crash report. The cache is
     * updated before the database write, so getLastRead sees the new progress even if the book has
     * no row, in which case the update changes nothing on disk.
     */
    fun saveLastRead(bookId: String, chapterUid: Int, chapterIdx: Int, position: Int, pageOffset: Int, updateTime: Date?) {
        Observable.fromCallable{
                getWritableDatabase().run {
                            val values = ContentValues()
                            val info = BookProgressInfo()
                            info.chapterUid = chapterUid
                            info.chapterIdx = chapterIdx
                            info.chapterOffset = position
                            info.pageOffset = pageOffset
                            info.appId = DeviceId.get(ModuleContext.app.context)
                            info.bookVersion = getVersionNumb(bookId)
                            // With no updateTime given, the cached progress time is kept, so
                            // saving a position alone does not move the update time. If no
                            // progress is cached, the current time is used.
                            if (updateTime != null) {
                                info.updateTime = updateTime
                            } else {
                                val cached = lastReadCache.getIfPresent(bookId)
                                if (cached != null && cached.isPresent) {
                                    info.updateTime = cached.get().updateTime
                                } else {
                                    info.updateTime = Date()
                                }
                            }
                            lastReadCache.put(bookId, Optional.of(info))
                            values.put(BookTable.fieldLastRead, JSON.toJSONString(info))
                            this.update("book", values, BookTable.fieldId + "=?", arrayOf(Hashes.BKDRHashPositiveInt(bookId).toString()))
                        WeTeX.WTLog.log(Log.INFO, TAG, "real save last read bookId:$bookId chapterUid:$chapterUid progress:$info")
                    }
                    true
                }.subscribeOn(Schedulers.io()).doOnError({ e -> WRCrashReport.reportToRDM("saveLastRead error", e) }).subscribe()
    }

    /**
     * Each chapter method below forwards its arguments unchanged to every registered
     * ReaderStorage.
     */
    fun addChapter(bookId: String, chapterUid: Int, sequence: Int, wordCount: Int,
                   title: String, translateTitle: String, translateMode: String) {
        for (chapterStorage in chapterStorageList) {
            chapterStorage.addChapter(bookId, chapterUid, sequence, wordCount, title, translateTitle, translateMode)
        }
    }

    fun cleanupChapter(bookId: String, chapterUids: IntArray) {
        for (chapterStorage in chapterStorageList) {
            chapterStorage.cleanupChapter(bookId, chapterUids)
        }
    }

    fun deleteChapter(bookId: String, chapterUid: Int) {
        for (chapterStorage in chapterStorageList) {
            chapterStorage.deleteChapter(bookId, chapterUid)
        }
    }

    fun deleteChapters(bookId: String, chapterUids: List<Int>) {
        for (chapterStorage in chapterStorageList) {
            chapterStorage.deleteChapters(bookId, chapterUids)
        }
    }

    fun invalidateChapterData(bookId: String) {
        for (chapterStorage in chapterStorageList) {
            chapterStorage.invalidateChapter(bookId)
        }
    }

    /**
     * Returns true when the download path resolves to a different canonical location, for example
     * through a symbolic link; that target is deleted first. The path itself is then deleted, and
     * each chapter storage clears its own data.
     */
    @Throws(IOException::class)
    fun clearChapterData(bookId: String, chapterUid: Int): Boolean {
        var corruptedDirIgnored = false
        val dirs = File(PathStorage.getDownloadPath(bookId, chapterUid))
        val dirsCanonical: File = dirs.canonicalFile
        if (dirs.absolutePath != dirsCanonical.absolutePath) {
            Files.deleteQuietly(dirsCanonical)
            corruptedDirIgnored = true
        }
        val targetDirs = File(PathStorage.getDownloadPath(bookId, chapterUid))
        Files.deleteQuietly(targetDirs)
        for (chapterStorage in chapterStorageList) {
            chapterStorage.clearChapterData(bookId, chapterUid)
        }
        return corruptedDirIgnored
    }

    /**
     * File deletion, chapter removal and, when deleteBook is true, removal of the book row all run
     * inside one transaction. Any exception is only printed and leaves the transaction unmarked,
     * so database changes roll back, while files already deleted stay deleted.
     */
    fun deleteBook(bookId: String, deleteBook: Boolean = true) {
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val dir = File(PathStorage.getBookPath(bookId))
            Files.cleanDirectory(dir)
            Files.deleteDirectory(dir)
            // The book table's primary key is this positive hash of the id string, not the id
            // itself.
            val id = Hashes.BKDRHashPositiveInt(bookId).toString()
            for (chapterStorage in chapterStorageList) {
                chapterStorage.deleteAllChapter(bookId)
            }
            if (deleteBook) db.delete("book", "${BookTable.fieldId} = ?", arrayOf(id))
            for (chapterStorage in chapterStorageList) {
                chapterStorage.invalidateChapter(bookId)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }

        WeTeX.WTLog.log(Log.INFO, TAG, "deleteBook:$bookId")
    }

    /**
     * Drops the cached style list so that the next getStyle rereads the file.
     */
    fun clearCssCache(id: Int) {
        styleCache.invalidate(id)
    }

    /**
     * Returns the stored version as an int. A missing row or an empty value gives 0, and a value
     * that does not parse, such as "v2", is logged and also gives 0.
     */
    fun getVersionNumb(bookId: String): Int {
        val db = readableDatabase
        val version = db.rawQuery("select ${BookTable.fieldVersion} from book where ${BookTable.fieldId}=?",
                arrayOf(Hashes.BKDRHashPositiveInt(bookId).toString())).run {
            if (this != null) {
                var version: String? = null
                if (this.moveToFirst()) {
                    version = this.getString(0)
                }
                close()
                version
            } else {
                null
            }
        }
        return if (Strings.isNullOrEmpty(version)) {
            0
        } else try {
            Integer.valueOf(version!!)
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "Error getVersion(): version: $version, E: $e")
            0
        }
    }

    /**
     * Returns the raw version string, or null when no row exists; use closes the cursor.
     */
    fun getVersion(bookId: String): String? {
        val db = readableDatabase
        return db.rawQuery("select ${BookTable.fieldVersion} from book where ${BookTable.fieldId}=?",
                arrayOf(Hashes.BKDRHashPositiveInt(bookId).toString()))?.use {
            if (it.moveToFirst()) {
                it.getString(0)
            } else null
        }
    }

    /**
     * Updates only an existing row; a book that createBook never added is left unchanged.
     */
    fun setVersion(bookId: String, version: String) {
        val values = ContentValues()
        values.put(BookTable.fieldVersion, version)
        getWritableDatabase().update("book", values, "${BookTable.fieldId}=?", arrayOf(Hashes.BKDRHashPositiveInt(bookId).toString()))
    }

    /**
     * Reads the style file named by id under the style path and builds a StyleList from its JSON
     * array. A missing file, a parse error or a null array all give an empty StyleList, which is
     * then cached like any other.
     */
    fun loadStyle(id: Int): StyleList {
        try {
            val path = PathStorage.getStylePath() + File.separator + id
            val fileInputStream = FileInputStream(path)
            return fileInputStream.use {
                JSON.parseArray(Caches.toString(fileInputStream))?.let {
                    StyleList.from(it)
                } ?: StyleList()
            }
        } catch (e: Exception) {
            return StyleList()
        }
    }

    fun getStyle(id: Int): List<Deque<PropertyValue>> {
        return styleCache.getUnchecked(id)
    }

    /**
     * In debug builds a JSON book type is rejected at once. Chapter tables are created first and
     * the book row is upserted, all in one transaction, and any exception propagates after
     * rollback.
     */
    fun createBook(bookId: String, title: String, version: Int, type: BookType) {
        if (ModuleContext.config.DEBUG && type == BookType.JSON) {
            throw RuntimeException()
        }
        val db = getWritableDatabase()
        db.beginTransactionNonExclusive()
        try {
            val uid = Hashes.BKDRHashPositiveInt(bookId)


            for (chapterStorage in chapterStorageList) {
                chapterStorage.createChapterTable(bookId)
            }

            val contentValues = ContentValues()
            contentValues.put(BookTable.fieldBookId, bookId)
            contentValues.put(BookTable.fieldTitle, title)
            contentValues.put(BookTable.fieldVersion, version)
            // Tries an update first so an existing row keeps its other columns, such as lastRead.
            // Only when no row matched is the id added and a new row written.
            if (db.update("book", contentValues, "${BookTable.fieldId}=?", arrayOf(uid.toString())) == 0) {
                contentValues.put(BookTable.fieldId, uid)
                db.replace(TABLE_BOOK, null, contentValues)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        WeTeX.WTLog.log(Log.INFO, TAG, "createBook:$bookId,version:$version")
    }

    /**
     * Clamps the setting's font size index to the configured size array. For example, with five
     * sizes a stored 7 becomes 0. The account set is changed locally right away, and a new set
     * carrying only fontSize is sent in the background with errors ignored.
     */
    fun updateFontSize() {
        val accountSet: AccountSetsInterface = ServiceHolder.accountService().accountSet
        val setting = getSetting()
        val length = ModuleContext.app.context.resources.getIntArray(R.array.reader_content_text_sizes).size
        val fontSize = if (setting.fontSize >= 0 && setting.fontSize < length) {
            setting.fontSize
        } else {
            0
        }
        if (accountSet.fontSize != fontSize) {
            accountSet.fontSize = fontSize
            val newAccountSet: AccountSetsInterface = ServiceHolder.accountService().createAccountSet()
            newAccountSet.fontSize = fontSize
            ServiceHolder.accountService().updateConfigs(newAccountSet)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
        }
    }

    /**
     * Accepts the stored weight only when it equals one of the configured floats exactly;
     * otherwise 0.0f is used. Syncing then follows the same steps as updateFontSize.
     */
    fun updateFontWeight() {
        val accountSet: AccountSetsInterface = ServiceHolder.accountService().accountSet
        val setting = getSetting()
        val weights: TypedArray = ModuleContext.app.context.resources.obtainTypedArray(R.array.reader_content_font_weights)
        val weightList = ArrayList<Float>()
        for (i in 0 until weights.length()) {
            weightList.add(weights.getFloat(i, 0.0f))
        }
        val fontWeight = if (weightList.contains(setting.fontWeight)) {
            setting.fontWeight
        } else {
            0.0f
        }
        if (accountSet.fontWeight != fontWeight) {
            accountSet.fontWeight = fontWeight
            val newAccountSet: AccountSetsInterface = ServiceHolder.accountService().createAccountSet()
            newAccountSet.fontWeight = fontWeight
            ServiceHolder.accountService().updateConfigs(newAccountSet)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
        }
    }

    /**
     * Returns true when the stored page size was changed and saved. A stored width or height of 0
     * counts as unset, and any size is then stored.
     */
    fun updatePageWidthHeight(orientation: Int, size: Size): Boolean {
        val setting = getSetting()
        if (setting.pageWidth != 0 && setting.pageHeight != 0) {
            // Essential Phone on API 26+ outside landscape: a page taller than the stored one is kept as is
            if (orientation != 2 && QMUIDeviceHelper.isEssentialPhone() && Build.VERSION.SDK_INT >= 26) {
                // For example, a stored 1080x2000 with a new 1080x2100 returns false here, while
                // on other devices the same input is saved and returns true.
                if (size.width == setting.pageWidth && size.height >= setting.pageHeight) {
                    return false
                }
                setting.pageWidth = size.width
                setting.pageHeight = size.height
                saveSetting(setting)
                return true
            }
            if (size.width == setting.pageWidth && size.height == setting.pageHeight) {
                return false
            }
            setting.pageWidth = size.width
            setting.pageHeight = size.height
            saveSetting(setting)
            return true
        }
        setting.pageWidth = size.width
        setting.pageHeight = size.height
        saveSetting(setting)
        return true
    }

    /**
     * Every row change on this connection passes through this hook. A change to the setting row
     * reloads loadedSetting, and every other change goes to each chapter storage.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        db.addUpdateHook { type, dbName, tableName, rowId ->
            if (mIsUpgrading.get()) {
                WRLog.log(Log.WARN, TAG, "db is upgrading, ignore updateHook")
                return@addUpdateHook
            }

            if (tableName == TABLE_SETTING && rowId == DEFAULT_SETTING_ID) {
                loadDefaultSetting()
            } else {
                for (chapterStorage in chapterStorageList) {
                    chapterStorage.chapterUpdateHook(type, dbName, tableName, rowId)
                }
            }
        }
    }


    /**
     * The flag is reset in finally so that a failed migration does not leave the hook switched
     * off.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        mIsUpgrading.set(true)
        try {
            onUpgradeBookSettingToProgress(db, oldVersion)
        } finally {
            mIsUpgrading.set(false)
        }
    }

    /**
     * Before version 2 the lastRead column held BookSetting JSON. Each such row is rewritten as
     * BookProgressInfo JSON, carrying over chapter uid, chapter offset and last read time. Any
     * exception is logged and stops the remaining conversion.
     */
    private fun onUpgradeBookSettingToProgress(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 2) {
            try {
                db.rawQuery("SELECT ${BookTable.fieldBookId},${BookTable.fieldVersion},${BookTable.fieldLastRead} " +
                        "FROM book WHERE ${BookTable.fieldLastRead} IS NOT NULL", arrayOf()).run {
                    val bookProgressInfoList = HashMap<String, BookProgressInfo>()
                    if (this != null) {
                        if (this.moveToFirst()) {
                            do {
                                val bookId = this.getString(0)
                                val versionStr = this.getString(1)
                                val bookSetting = JSON.parseObject(this.getString(2), BookSetting::class.java)
                                val progressInfo = BookProgressInfo()
                                progressInfo.appId = DeviceId.get(ModuleContext.app.context)
                                // A version containing any digit is parsed, so "12" gives 12 and
                                // "abc" gives 0; a mix such as "1a" throws and ends the whole
                                // conversion.
                                progressInfo.bookVersion = if (versionStr.any { it.isDigit() }) {
                                    Integer.valueOf(versionStr)
                                } else {
                                    0
                                }
                                progressInfo.chapterUid = bookSetting.lastReadChapterUid
                                progressInfo.chapterOffset = bookSetting.lastReadChapterPosition
                                progressInfo.updateTime = Date(bookSetting.lastReadTime)
                                bookProgressInfoList[bookId] = progressInfo
                            } while (this.moveToNext())
                        }
                        close()
                    }
                    // Updates run only after the cursor is closed; rows are keyed by book id, so
                    // for a repeated id the last row wins.
                    for (content in bookProgressInfoList) {
                        val values = ContentValues()
                        values.put(BookTable.fieldLastRead, JSON.toJSONString(content.value))
                        db.update("book", values, "${BookTable.fieldId}=?",
                                arrayOf(Hashes.BKDRHashPositiveInt(content.key).toString()))
                    }
                }
            } catch (e: Exception) {
                WRLog.log(Log.ERROR, TAG, "onUpgradeBookSettingToProgress failed", e)
            }
        }
    }

    companion object {
        const val DBNAME = "WRBook"
        private const val TABLE_BOOK = "book"
        private const val TABLE_SETTING = "setting"
        private const val VERSION = 2
        private const val TAG = "ReaderSQLiteStorage"
        private const val DEFAULT_SETTING_ID = 1
        private val instance = AtomicReference<ReaderSQLiteStorage>()
        /**
         * Seeded with the current time; used only by isNeedReport.
         */
        private val random = Random(System.currentTimeMillis())

        /**
         * Compare-and-set loop: when two threads race, the one whose instance lands first wins,
         * and the other returns that instance and discards its own. The database file is DBNAME
         * inside dbPath.
         */
        fun createInstance(context: Context, dbPath: String):ReaderSQLiteStorage {
            while (true) {
                val instance1 = instance.get()
                if (instance1 != null) {
                    return instance1
                }
                val newInstance = ReaderSQLiteStorage(context, "$dbPath${File.separator}$DBNAME")
                if (instance.compareAndSet(null, newInstance)) {
                    return newInstance
                }
            }
        }

        /**
         * Null until createInstance has succeeded once.
         */
        fun sharedInstance():ReaderSQLiteStorage? {
            return instance.get()
        }

        private object SettingTable {

            const val fieldId = "id"
            const val fieldSetting = "setting"

        }

        private object BookTable {

            const val fieldId = "id"
            const val fieldBookId = "bookId"
            const val fieldVersion = "version"
            const val fieldTitle = "title"
            const val fieldLastRead = "lastRead"
            const val fieldLength = "length"

        }

        /**
         * The id column holds the positive hash of bookId, and the plain id is kept in its own
         * bookId column.
         */
        private val sqlCreateBook = "create table if not exists $TABLE_BOOK (" +
                "${BookTable.fieldId} integer primary key, " +
                "${BookTable.fieldBookId} varchar, " +
                "${BookTable.fieldVersion} varchar, " +
                "${BookTable.fieldTitle} varchar, " +
                "${BookTable.fieldLastRead} varchar, " +
                "${BookTable.fieldLength} integer )"

        /**
         * Holds one row, id 1, with the whole reader setting serialized as JSON.
         */
        private val sqlCreateSetting = "create table if not exists $TABLE_SETTING (" +
                "${SettingTable.fieldId} integer primary key, " +
                "${SettingTable.fieldSetting} varchar )"
    }

}
