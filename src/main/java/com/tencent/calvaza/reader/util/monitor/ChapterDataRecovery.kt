/*
 * Restores one chapter into local reader storage from a zip archive, reading the archive in two
 * passes. The first pass finds the "chapter_raw" entry and reads length-prefixed JSON headers and
 * binary blobs from it. It then registers the chapter in story or book storage and flushes its
 * pending index, style ids and key. The second pass reopens the file and copies the
 * "chapter_data", "chapter_para", "chapter_index" and "chapter_style" entries to their storage
 * paths. That pass depends on bookId, chapterUid, isStory and storage having been set by the first
 * pass, and the method throws before it starts if any of them is missing.
 */
package com.tencent.calvaza.reader.util.monitor

import android.content.res.Resources

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.reader.extra.StoryPath
import com.tencent.calvaza.reader.extra.StoryStorage
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.reader.storage.PathStorage
import com.tencent.calvaza.reader.storage.PendingStorage
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.reader.storage.ReaderStorage
import com.tencent.calvaza.storage.setting.ChapterSetting

import okio.ByteString
import okio.Okio

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

import moai.core.utilities.Indexes
import moai.io.Caches
import moai.io.Files

class ChapterDataRecovery {

    companion object {
        val TAG = "ChapterDataRecovery"

        /**
         * Accepts only a single path component: it must be non-empty, not "." or "..", contain no
         * forward or back slash, and stay unchanged by File(name).name. For example "12345" passes
         * and "a/b" fails.
         */
        private fun isPlainName(name: String): Boolean {
            return name.isNotEmpty() && name != "." && name != ".."
                    && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name == File(name).name
        }
        /**
         * Returns null without touching storage when the file does not exist. Otherwise it returns
         * the parsed header after both passes, and any exception from parsing, storage or the
         * validity check propagates to the caller.
         */
        fun recoveryFromData(chapterFilePath: String): ChapterInfo? {
            val file = File(chapterFilePath)
            var info: ChapterInfo? = null
            if (file.exists()) {
                var bookId: String? = null
                var chapterUid: Int? = null
                var isStory: Boolean? = null
                var storage: ReaderStorage? = null
                var zip = ZipInputStream(FileInputStream(file))
                var entry = zip.nextEntry
                while (entry != null) {
                    // Entries whose names contain "../" are skipped in this pass and in the second
                    // pass.
                    if (entry.name.contains("../")) {
                        entry = zip.nextEntry
                        continue
                    }
                    // Only the first "chapter_raw" entry is handled; the break after it ends the
                    // first pass, so entries after it are not visited here.
                    if (entry.name == "chapter_raw") {
                        // The Okio source reads from the ZipInputStream, which signals end of data
                        // at the end of the current entry, so every read below stays within
                        // "chapter_raw".
                        val buffer = Okio.buffer(Okio.source(zip))
                        run {
                            // Each block in "chapter_raw" is a big-endian Int length followed by
                            // that many bytes; this first block is the ChapterInfo JSON.
                            var data = buffer.readByteArray(buffer.readInt().toLong()) //chapter info
                            val chapterInfo = JSON.parseObject<ChapterInfo>(data, ChapterInfo::class.java)
                            info = chapterInfo
                            if (chapterInfo != null) {
                                // A bookId that is not a plain file name becomes null, which skips
                                // the rest of this block and leads to the exception after the
                                // loop.
                                bookId = chapterInfo.bookId?.takeIf { isPlainName(it) }
                                // chapterUid defaults to -1 when the JSON lacks it, and -1 is not
                                // null, so it still passes the check below.
                                chapterUid = chapterInfo.chapterUid
                                isStory = chapterInfo.story
                            }
                            if (bookId != null && chapterUid != null && isStory != null) {
                                // The second length-prefixed block is the ChapterStorageInfo JSON.
                                data = buffer.readByteArray(buffer.readInt().toLong())
                                val chapterStorageInfo = JSON.parseObject<ChapterStorageInfo>(data, ChapterStorageInfo::class.java)
                                if (chapterStorageInfo != null) {

                                    // Missing numeric fields default to 0 and a missing title
                                    // defaults to "", so addChapter always gets non-null values.
                                    val seq = chapterStorageInfo.seq ?: 0
                                    val title = chapterStorageInfo.title ?: ""
                                    val totalSize = chapterStorageInfo.length ?: 0
                                    val wordCount = chapterStorageInfo.wordCount ?: 0


                                    // Throws if the shared SQLite storage has no instance.
                                    var setting = ReaderSQLiteStorage.sharedInstance()!!.setting
                                    var cs: ChapterSetting? = null
                                    // With a saved config, the archive's font name and size are
                                    // copied into the global setting, while layout size and font
                                    // scale are taken from the current device. Without one, a
                                    // fresh ChapterSetting is built from the current setting.
                                    if (chapterStorageInfo.chapterConfig != null) {
                                        cs = JSON.parseObject(chapterStorageInfo.chapterConfig, ChapterSetting::class.java)
                                        cs.layoutHeight = setting.pageHeight
                                        cs.layoutWidth = setting.pageWidth
                                        cs.fontScale = Resources.getSystem().configuration.fontScale
                                        setting.fontName = cs.fontName
                                        setting.fontSize = cs.fontSize
                                    } else {
                                        cs = ChapterSetting()
                                        cs.fontName = setting.fontName
                                        cs.fontSize = setting.fontSize
                                        cs.fontWeight = setting.fontWeight
                                        cs.enableTextIndent = setting.isIndentFirstLine
                                        cs.layoutWidth = setting.pageWidth
                                        cs.layoutHeight = setting.pageHeight
                                    }


                                    var signature: ByteArray? = null
                                    var styleIds: ByteArray? = null
                                    var sequence: ByteArray? = null
                                    var highApiSeq: ByteArray? = null
                                    var indexData: ByteArray? = null
                                    var keyData: ByteArray? = null

                                    // Six more length-prefixed blocks follow in a fixed order:
                                    // sequence, signature, indexData, highApiSeq, styleIds,
                                    // keyData. A length of zero or less leaves that field null and
                                    // consumes only the length Int. Changing the order of these
                                    // reads would assign every later blob to the wrong field.
                                    var length = buffer.readInt()
                                    if (length > 0) {
                                        sequence = buffer.readByteArray(length.toLong())
                                    }
                                    length = buffer.readInt()
                                    if (length > 0) {
                                        signature = buffer.readByteArray(length.toLong())
                                    }

                                    length = buffer.readInt()
                                    if (length > 0) {
                                        indexData = buffer.readByteArray(length.toLong())
                                    }
                                    length = buffer.readInt()
                                    if (length > 0) {
                                        highApiSeq = buffer.readByteArray(length.toLong())
                                    }

                                    length = buffer.readInt()
                                    if (length > 0) {
                                        styleIds = buffer.readByteArray(length.toLong())
                                    }
                                    length = buffer.readInt()
                                    if (length > 0) {
                                        keyData = buffer.readByteArray(length.toLong())
                                    }
                                    // isStory selects the storage that both passes write to.
                                    if (isStory!!) {
                                        storage = StoryStorage.sharedInstance()
                                    } else {
                                        storage = BookStorage.sharedInstance()
                                    }
                                    // Registers the chapter row; the "chapter_index" branch of the
                                    // second pass reads this row back with getChapter.
                                    storage!!.addChapter(bookId, chapterUid!!, seq, wordCount, title)
                                    // The constructor takes the blobs in the order signature,
                                    // indexData, highApiSeq, sequence, which differs from the read
                                    // order. Each blob is wrapped as a ByteString spanning the
                                    // whole array, and a null blob stays null.
                                    val index = PendingStorage.PendingIndex(bookId!!, chapterUid!!,
                                            if (signature != null) ByteString.of(signature, 0, signature.size) else null,
                                            if (indexData != null) ByteString.of(indexData, 0, indexData.size) else null,
                                            if (highApiSeq != null) ByteString.of(highApiSeq, 0, highApiSeq.size) else null,
                                            if (sequence != null) ByteString.of(sequence, 0, sequence.size) else null,
                                            cs, totalSize, wordCount)
                                    index.flush(storage)
                                    if (styleIds != null) {
                                        val chapterUidFinal = chapterUid
                                        // Style ids are stored only after being passed through
                                        // Indexes.decodeHaffman.
                                        val decCode = Indexes.decodeHaffman(styleIds)
                                        storage!!.updateStyleId(bookId, chapterUidFinal!!.toInt(), decCode)
                                    }
                                    if (keyData != null) {
                                        storage!!.updateKey(bookId, chapterUid, keyData)
                                    }
                                }
                            }
                        }
                        break
                    }
                    entry = zip.nextEntry
                }
                zip.close()


                // storage is set only when the header parsed, bookId was plain and
                // ChapterStorageInfo parsed. A missing "chapter_raw" entry or a malformed header
                // therefore throws here, before any chapter file is written.
                if (bookId == null || chapterUid == null || isStory == null || storage == null) {
                    throw RuntimeException("upload data is invalid")
                }
                // ZipInputStream reads forward only, so the archive is reopened to walk every
                // entry again; "chapter_raw" matches no branch here.
                zip = ZipInputStream(FileInputStream(file))
                entry = zip.nextEntry
                while (entry != null) {
                    if (entry.name.contains("../")) {
                        entry = zip.nextEntry
                        continue
                    }
                    if (entry.name == "chapter_data") {
                        // Any existing file at the storage path is deleted before the entry's
                        // bytes are copied into it.
                        var outFile = File(PathStorage.getStoragePath(bookId, chapterUid!!))
                        Files.deleteQuietly(outFile)
                        BufferedOutputStream(FileOutputStream(outFile)).use { os -> Caches.copy(zip, os) }
                    } else if (entry.name == "chapter_para") {
                        var outFile: File
                        if (isStory!!) {
                            outFile = File(StoryPath.getStoryStyleIndexPath(bookId, chapterUid!!))
                        } else {
                            outFile = File(PathStorage.getStoragePath(bookId, chapterUid!!))
                        }
                        Files.deleteQuietly(outFile)
                        BufferedOutputStream(FileOutputStream(outFile)).use { os -> Caches.copy(zip, os) }
                    } else if (entry.name == "chapter_index") {
                        // Throws if the chapter row added in the first pass cannot be read back.
                        val chapter = storage!!.getChapter(bookId!!, chapterUid!!)
                        val chapterConf = chapter!!.config
                        var outFile: File
                        if (isStory!!) {
                            // The nanoTime suffix gives each restore a new index file name; the
                            // chapter config is then pointed at that file and saved.
                            outFile = File(StoryPath.getStoryParaIndexPath(bookId, chapterUid!!) + "." + System.nanoTime())
                        } else {
                            outFile = File(PathStorage.getStyleIndexPath(bookId, chapterUid!!) + "." + System.nanoTime())
                        }
                        BufferedOutputStream(FileOutputStream(outFile)).use { os -> Caches.copy(zip, os) }
                        chapterConf.indexPath = outFile.absolutePath
                        storage!!.updateConfig(bookId, chapterUid!!, chapterConf)
                    } else if (entry.name == "chapter_style") {
                        // The entry holds repeated records of Int key, Int length and length
                        // bytes, read until it is exhausted. For example, key 7 with length 3
                        // writes 3 bytes to the file named 7 under the style path.
                        val buffer = Okio.buffer(Okio.source(zip))
                        while (!buffer.exhausted()) {
                            val key = buffer.readInt()
                            val length = buffer.readInt()
                            BufferedOutputStream(FileOutputStream(File(PathStorage.getStylePath()
                                    + File.separator + key))).use { os -> os.write(buffer.readByteArray(length.toLong())) }
                        }
                    }
                    entry = zip.nextEntry
                }
                zip.close()
            }
            // info is set as soon as the header JSON parses, before any validity check.
            return info
        }
    }
}
