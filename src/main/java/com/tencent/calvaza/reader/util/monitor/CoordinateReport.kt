/*
 * Gathers one chapter's stored layout data into files under the app cache directory and returns
 * the ones to include in a report. generateReportFile first deletes earlier output. It then writes
 * the raw chapter row to chapter_raw through the storage's cursor callback, collecting style ids
 * on the way. Only when an account is logged in and the chapter has a config does it copy the
 * text, style index and index files and build the style file, listing each file it produced. Byte
 * blocks are written as a 4-byte length followed by the bytes.
 */
package com.tencent.calvaza.reader.util.monitor

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.reader.extra.StoryPath
import com.tencent.calvaza.reader.extra.StoryStorage
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.reader.storage.PathStorage
import okio.BufferedSink
import okio.Okio
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import moai.core.utilities.Indexes
import moai.io.Caches
import moai.io.Files

class CoordinateReport {
    companion object {
        const val CHAPTER_RAW = "chapter_raw"
        const val CHAPTER_DATA = "chapter_data"
        const val CHAPTER_PARA = "chapter_para"
        const val CHAPTER_INDEX = "chapter_index"
        const val CHAPTER_STYLE = "chapter_style"


        fun generateReportFile(bookId: String, chapterUid: Int, isStory: Boolean): List<File> {
            val cacheDir = WRApplicationContext.sharedInstance().cacheDir
            val rawFile = File(cacheDir, CHAPTER_RAW)
            val dataFile = File(cacheDir, CHAPTER_DATA)
            val paraFile = File(cacheDir, CHAPTER_PARA)
            val indexFile = File(cacheDir, CHAPTER_INDEX)
            val styleFile = File(cacheDir, CHAPTER_STYLE)
            val styleIds = ArrayList<Int>()
            // Clearing old output keeps stale files out of this report and lets File.copyTo
            // succeed, since by default it refuses to overwrite an existing target.
            Files.deleteQuietly(rawFile)
            Files.deleteQuietly(dataFile)
            Files.deleteQuietly(paraFile)
            Files.deleteQuietly(indexFile)
            Files.deleteQuietly(styleFile)
            val storage = when (isStory) {
                true -> StoryStorage.sharedInstance()
                false -> BookStorage.sharedInstance()
            }
            // Raw file layout: length-prefixed ChapterInfo JSON, then length-prefixed
            // ChapterStorageInfo JSON, then the six blobs, each length-prefixed, in the order
            // written.
            storage.getRawChapterInfo(bookId, chapterUid) { cursor ->
                Okio.buffer(Okio.sink(BufferedOutputStream(FileOutputStream(rawFile)))).use { sink ->
                    ChapterInfo().apply {
                        this.bookId = bookId
                        this.chapterUid = chapterUid
                        this.story = isStory
                        sink.writeByteArray(JSON.toJSONString(this).toByteArray())
                    }
                    ChapterStorageInfo().apply {
                        // Columns 0 to 11 are read by position and must match the column order of
                        // the cursor getRawChapterInfo supplies.
                        uid = cursor.getInt(0)
                        seq = cursor.getInt(1)
                        title = cursor.getString(2)
                        length = cursor.getInt(3)
                        wordCount = cursor.getInt(4)
                        lines = cursor.getBlob(5)
                        pages = cursor.getBlob(6)
                        pagesInChar = cursor.getBlob(7)
                        pagesInIndex = cursor.getBlob(8)
                        chapterConfig = cursor.getString(9)
                        this.styleIds = cursor.getBlob(10)
                        salt = cursor.getBlob(11)
                        sink.writeByteArray(JSON.toJSONString(this).toByteArray())
                        sink.writeByteArray(lines)
                        sink.writeByteArray(pages)
                        sink.writeByteArray(pagesInChar)
                        sink.writeByteArray(pagesInIndex)
                        sink.writeByteArray(this.styleIds)
                        sink.writeByteArray(salt)
                        this.styleIds?.let {
                            // The decoded ids go into the outer styleIds list, which the style
                            // file step reads later; this.styleIds is the raw blob, which is also
                            // written to the raw file.
                            styleIds.addAll(Indexes.decodeHaffman(it).toList())
                        }
                    }
                }
            }
            // Stays empty when no account is logged in or the chapter or its config is missing,
            // even though chapter_raw may already have been written.
            val reportFiles = ArrayList<File>()
            AccountManager.getInstance().currentLoginAccount?.let {
                storage.getChapter(bookId, chapterUid)?.apply {
                    config?.let {
                        config ->
                        reportFiles.add(rawFile)
                        val txtFile = File(PathStorage.getStoragePath(bookId, chapterUid))
                        if (txtFile.exists()) {
                            txtFile.copyTo(dataFile)
                            reportFiles.add(dataFile)
                        }
                        val paraFilePath = if (isStory) {
                            File(StoryPath.getStoryStyleIndexPath(bookId, chapterUid))
                        } else {
                            File(PathStorage.getStyleIndexPath(bookId, chapterUid))
                        }
                        if (paraFilePath.exists()) {
                            paraFilePath.copyTo(paraFile)
                            reportFiles.add(paraFile)
                        }
                        // Each existing style file under getStylePath contributes its id as a
                        // 4-byte int and then its length-prefixed bytes; ids without a file are
                        // skipped, but styleFile is still listed.
                        if (!styleIds.isEmpty()) {
                            Okio.buffer(Okio.sink(BufferedOutputStream(FileOutputStream(styleFile)))).use { sink ->
                                styleIds.forEach { id ->
                                    File(PathStorage.getStylePath() + File.separator + id).let {
                                        if (it.exists()) {
                                            // 写入id
                                            sink.writeInt(id)
                                            // 写入字节数组
                                            sink.writeByteArray(Caches.toByteArray(FileInputStream(it)))
                                        }
                                    }
                                }
                            }
                            reportFiles.add(styleFile)
                        }
                        val innerIndexFile = File(config.indexPath)
                        if (innerIndexFile.exists()) {
                            innerIndexFile.copyTo(indexFile)
                            reportFiles.add(indexFile)
                        }
                    }
                }
            }
            return reportFiles
        }

        private fun BufferedSink.writeByteArray(bytes: ByteArray?) {
            // Null and empty both write a zero length with no body, so a reader cannot tell them
            // apart; a 3-byte array becomes length 3 followed by the 3 bytes.
            when (bytes == null || bytes.isEmpty()) {
                true -> {
                    writeInt(0)
                }
                false -> {
                    writeInt(bytes!!.size)
                    write(bytes)
                }
            }
        }
    }
}
