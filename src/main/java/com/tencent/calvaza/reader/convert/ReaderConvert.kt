/*
 * Turns downloaded chapter archives into chapter files and reader indexes on disk.
 * covertChapterToHtml decides whether a chapter's stored index is stale. If it is, the method
 * loads the saved response and key from disk and routes by book format to untarTXT (a tar of
 * plain-text chapters plus an info.txt) or to unzipEPUB (a zip, decrypted when a key is given,
 * unpacked into the book's directory). Both extractors read info.txt to report paid chapters and
 * start a background paid-status update, then hand chapter content to Reader for indexing.
 * Failures surface as UntarTXTException or UnzipEPUBException with a numeric code, and
 * covertChapterToHtml wraps them into ChapterFileException after wiping the chapter's stored data.
 */
package com.tencent.calvaza.reader.convert

import android.util.Log
import com.alibaba.fastjson.JSON
import com.google.common.base.Splitter
import com.google.common.collect.FluentIterable
import com.google.common.collect.Lists
import com.google.common.io.Closeables
import com.google.common.io.CountingInputStream
import com.tencent.calvaza.bookdownloadservice.domain.ChapterInfoTxtList
import com.tencent.calvaza.bookdownloadservice.domain.ConvertConfig
import com.tencent.calvaza.bookdownloadservice.model.ChapterResp
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapterservice.model.ChapterList
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.commonexception.ChapterFileException
import com.tencent.calvaza.commonexception.UntarTXTException
import com.tencent.calvaza.commonexception.UnzipEPUBException
import com.tencent.calvaza.commonwatcher.BookChapterGetWatcher
import com.tencent.calvaza.font.ReaderFontService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.reader.Reader
import com.tencent.calvaza.reader.parser.epub.EPubParser
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.storage.BookType
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.storage.ReaderStorageInterface
import com.tencent.calvaza.storage.ReaderStorages
import com.tencent.calvaza.storage.setting.ChapterSetting
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.crypto.GilbertVernamDecryptInputStream
import com.tencent.calvaza.util.crypto.GilbertVernamEncryptOutputStream
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.SequenceInputStream
import java.io.StringWriter
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import jodd.io.FileNameUtil
import moai.core.watcher.Watchers
import moai.io.Caches
import moai.io.Files
import moai.io.UnicodeBOMInputStream
import moai.io.ZipDecryptInputStream
import okhttp3.ResponseBody
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import retrofit2.Response
import rx.Observable
import rx.functions.Func1

object ReaderConvert {
    private val TAG:String = "ReaderConvert"

    /**
     * Returns layout settings for the chapter, first rebuilding its files and index on disk when
     * they are missing or stale. The EPUB checks on spacing and indent apply only when storage is
     * a BookStorage.
     */
    @JvmStatic
    fun covertChapterToHtml(chapter:Chapter, config:ConvertConfig, storage:ReaderStorageInterface, paraConfig:ParagraphConfig):ChapterSetting {
        val bookId:String = chapter.bookId!!
        val index:ChapterIndexInterface? = storage.getChapter(bookId, chapter.chapterUid)
        // The book must be known to BookService; a null result throws here, before any conversion
        // starts.
        val book:Book = WRKotlinService.of(BookService::class.java).getBook(bookId)!!
        val type:BookType = ReaderStorages.type(book.getFormat())
        // The check below reconverts when any of these holds: there is no index, or its file is
        // missing; the chapter directory is missing; the index has no config, or its htmlVersion
        // is not 10; an EPUB book's paragraph-spacing or first-line-indent setting differs from
        // the one the index was built with; or the chapter has an updateTime different from the
        // indexed one. Because || short-circuits, the later clauses run only once index is
        // non-null with an existing indexPath.
        WRLog.log(Log.INFO, TAG, type.toString() + "," + (index?.config != null) + ",index?.config?.enableTextIndent=" + index?.config?.enableTextIndent + " " + "storage.setting.isIndentFirstLine=" + storage.setting.isIndentFirstLine + ",index?.config?.enableLineSpace=" + index?.config?.enableLineSpace + " " + "storage.setting.paragraphSpaceEnabled=" + storage.setting.paragraphSpaceEnabled)
        // 判断逻辑
        if (!(index != null && !index.indexPath.isNullOrEmpty() && File(index.indexPath).exists())
            || !File(PathStorage.getStoragePath(bookId, chapter.chapterUid)).exists()
            || index.config == null || index.config.htmlVersion != 10
            || (type == BookType.EPUB && storage is BookStorage && index.config != null &&
                index.config.enableLineSpace != java.lang.Boolean.valueOf(storage.setting.paragraphSpaceEnabled)) // 段间距设置发生了变化
            || (type == BookType.EPUB && storage is BookStorage && index.config != null &&
                index.config.enableTextIndent != storage.setting.isIndentFirstLine) // 缩进发生了变化
            || (chapter.updateTime != null && chapter.updateTime != index.config.updateTime) // 服务器最近更新时间发生了变化
        ) {
            try {
                val uids:MutableList<Int> = ArrayList()
                uids.add(chapter.chapterUid)
                val resp:ChapterResp = ChapterResp(bookId, uids)
                // data.first is the stored response whose body holds the archive, and data.second
                // is the key passed to unzipEPUB; formats other than EPUB and TXT fall through and
                // nothing is extracted.
                val data = resp.readDataFormDisk()
                // The extractors read config.chapterUids: untarTXT requires every listed uid to
                // appear in the tar, and unzipEPUB rewrites HTML only when the first uid is
                // non-zero.
                config.chapterUids = resp.chapterUids
                WRLog.log(Log.INFO, TAG, "unzip file chapterUids:" + config.chapterUids + " type:" + type + " indexPath:" + (if (index == null) null else index.indexPath) + " fileSize:" + Files.getFileSize(resp.canonicalPath))
                if (type == BookType.EPUB) {
                    // epub是以文件夹的形式保存在硬盘的，因此要单独解压
                    unzipEPUB(data.first, data.second, config, storage, paraConfig)
                } else if (type == BookType.TXT) {
                    // txt是以txt文件的形式保存的，因此采用不同的保存方式
                    untarTXT(data.first, config, storage)
                }
            } catch (t:Throwable) {
                // Any failure, including the extractors' own exceptions, clears the chapter's
                // SQLite data. It also empties the index's three offset arrays while keeping its
                // lines, length, word count, config and style ids.
                WRLog.log(Log.INFO, TAG, "untar chapter error delete all info " + chapter.bookId + " " + chapter.chapterUid, t)
                ReaderSQLiteStorage.sharedInstance()!!.clearChapterData(bookId, chapter.chapterUid)
                if (index != null) {
                    index.refresh(IntArray(0), IntArray(0), IntArray(0), index.lines, index.length, false, index.wordCount, index.config, index.styleIds, null, null)
                }
                // Only the message is carried into ChapterFileException; the full throwable was
                // logged just above.
                throw ChapterFileException(t.message)
            }

        }
        // Runs whether or not conversion happened, copying the current font choices from the
        // storage settings and looking up the version for the chosen font name.
        val setting:ChapterSetting = ChapterSetting()
        setting.fontName = storage.setting.fontName
        setting.fontVersion = ReaderFontService.getFontTypeSettingVersion(setting.fontName)
        setting.enFontName = storage.setting.enFontName
        setting.fontSize = storage.setting.fontSize
        setting.fontWeight = storage.setting.fontWeight
        // Appending System.nanoTime() gives each returned setting its own index path, e.g. the
        // paragraph index path followed by '.123456789'.
        setting.indexPath = PathStorage.getParaIndexPath(bookId, chapter.chapterUid) + "." + System
                .nanoTime()
        return setting
    }

    /**
     * Compares canonical paths, so symlinks and dot segments are resolved before the check, and
     * dirPath must already be canonical. Requiring a separator after the prefix rejects sibling
     * folders: '/d/book2/a' is not inside '/d/book'.
     */
    private fun isInsideDir(file:File, dirPath:String):Boolean {
        val path:String = file.canonicalPath
        return path == dirPath || path.startsWith(dirPath + File.separator)
    }

    private fun needAddSuffix(chapter:Chapter?):Boolean {
        if (chapter == null) {
            return false
        }

        if ("封面" == chapter.title || "Cover" == chapter.title) {
            return false
        }

        if ("版权信息" == chapter.title && chapter.wordCount < 200) {
            return false
        }

        if ("Copyright" == chapter.title && chapter.wordCount < 300) {
            return false
        }

        return chapter.wordCount >= 20
    }

    /**
     * Streams the tar body entry by entry. info.txt is parsed for paid chapters, and every other
     * file entry is treated as one chapter's text and indexed through Reader.txt. After the
     * archive ends, every uid in config.chapterUids must have been seen. Anything thrown other
     * than UntarTXTException is wrapped with code 3, and the body stream is closed in every case.
     */
    fun untarTXT(response:Response<ResponseBody>, config:ConvertConfig, storage:ReaderStorageInterface) {
        // Used only for the elapsed time shown in the info.txt debug log.
        val startTime:Long = System.currentTimeMillis()
        var stream:InputStream? = null
        try {
            stream = response.body()!!.byteStream()
            val tis:TarArchiveInputStream = TarArchiveInputStream(stream)
            var te:TarArchiveEntry? = null
            // Records each chapter uid actually extracted, so the check after the loop can find
            // requested uids the archive left out.
            val parsedChapterUids:MutableSet<Int> = HashSet()
            // getNextEntry both advances and assigns te; reads from tis afterwards return only the
            // current entry's bytes.
            while (tis.getNextEntry().also({ te = it as TarArchiveEntry? }) != null) {
                if (!te!!.isFile) {
                    //ignore directory
                    continue
                } else {
                    if ("info.txt" == te!!.name) {
                        // Consumes the whole info.txt entry as one string before it is parsed as
                        // ChapterInfoTxtList.
                        val txt:String = Caches.toString(tis)
                        WRLog.log(
                            Log.DEBUG,
                            TAG,
                            "parse info.txt " + txt + " +" + (System.currentTimeMillis() - startTime) + "ms"
                        )
                        val chapterInfoTxtList = JSON.parseObject(
                            txt,
                            ChapterInfoTxtList::class.java
                        )
                        val needPayUids:MutableList<Int> = Lists.newArrayList()
                        val chapters = chapterInfoTxtList.chapters
                        if (chapters != null) {
                            for (chapter:Chapter? in chapters) {
                                // A null element in chapters throws here and ends up wrapped as
                                // code 3.
                                if (chapter!!.paid) {
                                    needPayUids.add(chapter.chapterUid)
                                }
                            }
                        }
                        // Listeners are told synchronously, while the PayService update runs on
                        // the background scheduler with any error swallowed, so a failed paid
                        // update never stops extraction.
                        if (needPayUids.size > 0) {
                            //book chapter get
                            Watchers.of(BookChapterGetWatcher::class.java)
                                    .onChapterGet(config.bookId, needPayUids.toIntArray())
                            val payObservable:Observable<Unit> = Observable.fromCallable {
                                WRKotlinService.of(PayService::class.java).updateChapterPaid(config.bookId, needPayUids.toIntArray())
                            }
                            payObservable.subscribeOn(WRSchedulers.background())
                                    .onErrorResumeNext(Func1<Throwable, Observable<Unit>> { Observable.empty() })
                                    .subscribe()
                        }
                    } else {
                        // Entry names are split on '_' with the book id first and the chapter uid
                        // second, e.g. '123_45' gives book 123 and chapter 45.
                        val filePath = te!!.name
                        val ids:MutableList<String>
                        // For uploaded books the bookId prefix and the character after it are cut
                        // off before splitting, so a bookId containing '_' stays whole: bookId
                        // 'a_b' with entry 'a_b_7' gives ids ['a_b', '7'].
                        ids = if (BookHelper.isUploadedBook(config.bookId) && filePath.startsWith(config.bookId)) {
                            val cutPath = filePath.substring(config.bookId.length + 1)
                            val ids1:MutableList<String> = ArrayList()
                            ids1.add(config.bookId)
                            ids1.addAll(Splitter.on("_").splitToList(cutPath))
                            ids1
                        } else {
                            Splitter.on("_").splitToList(filePath)
                        }
                        // An entry belonging to another book aborts the whole extraction with code
                        // 0.
                        if (config.bookId != ids[0]) {
                            throw UntarTXTException(
                                0,
                                "response bookId invalid:" + ids[0] + ", requested is:" + config.bookId
                            )
                        }
                        // A missing or non-numeric second part throws here and is reported as code
                        // 3.
                        val chapterUid = ids[1].toInt()
                        parsedChapterUids.add(Integer.valueOf(chapterUid))
                        // Any BOM is skipped before indexing, and its byte count is subtracted
                        // from the entry size so Reader.txt gets the text length: a 1003-byte
                        // entry with a 3-byte UTF-8 BOM passes 1000.
                        val bomInputStream = UnicodeBOMInputStream(tis).skipBOM()
                        val bom = bomInputStream.getBOM()
                        Reader.txt(
                            config.bookId,
                            chapterUid,
                            bomInputStream,
                            te!!.size - (bom?.getBytes()?.size ?: 0),
                            storage
                        )
                    }
                }
            }
            tis.close()
            // The check runs only after every entry has already been passed to Reader.txt; a
            // requested uid that never appeared fails with code 1.
            val chapterUids = config.chapterUids
            if (chapterUids != null) {
                for (uid in chapterUids) {
                    if (!parsedChapterUids.contains(uid)) {
                        throw UntarTXTException(
                            1,
                            "request chapter not return exception. uid:$uid,bookId:${config.bookId}, parsed: ${JSON.toJSONString(
                                parsedChapterUids
                            )}"
                        )
                    }
                }
            }
        } catch (e:Exception) {
            // Keeps the codes 0 and 1 set above and labels every other failure as code 3.
            throw if (e is UntarTXTException) {
                e
            } else {
                UntarTXTException(3, e)
            }
        } finally {
            Closeables.closeQuietly(stream)
        }
    }

    /**
     * Unpacks an EPUB zip into the book-wide directory, decrypting the stream first when a
     * non-empty key is given. HTML and XHTML entries go through GilbertVernamEncryptOutputStream
     * whenever a local key exists. For chapter requests, the end of each body is rewritten to add
     * a closing marker. After extraction, each chapter listed in info.txt is parsed from its files
     * joined together, and its salt and style ids are saved through Reader.
     */
    fun unzipEPUB(response:Response<ResponseBody>, key:ByteArray?, config:ConvertConfig, storage:ReaderStorageInterface, paraConfig:ParagraphConfig) {
        var stream:InputStream? = null
        try {
            stream = response.body()!!.byteStream()
            val streamForCount:InputStream = CountingInputStream(stream!!)
            val keyLengthInteger:Int? = if (key == null || key.size == 0) null else key.size
            WRLog.log(Log.VERBOSE, TAG, "unzipEPUB: ${key?.size}$keyLengthInteger")
            // A null or empty key means the zip is read as it is; otherwise each key byte becomes
            // one char for ZipDecryptInputStream.
            val zipDecryptInputStream:InputStream = if (key == null || key.size == 0) {
                streamForCount
            } else {ZipDecryptInputStream(
                streamForCount,
                key.map{b -> b.toInt().toChar()}.toCharArray()
            )
            }
            val zipInputStream:ZipInputStream = ZipInputStream(BufferedInputStream(zipDecryptInputStream))

            // Uid 0 selects the book-level directory shared by all chapters; its canonical form is
            // what isInsideDir compares against.
            val outDir:String = PathStorage.getStoragePath(config.bookId, 0)
            val dir:File = File(outDir)
            val outDirPath:String = dir.canonicalPath
            val keyFile:String = outDir + File.separator + "key"
            // The local key file is created only together with the directory: the bookId's UTF-8
            // bytes are stored in 'key' and used at once. If the directory already exists, the key
            // is read back from that file. If the file is absent, gv_key is null and HTML is both
            // written and read back without encryption.
            val gv_key:ByteArray? = if (!dir.exists()) {
                dir.mkdirs()

                val bookId:String = config.bookId
                val keyBytes:ByteArray = bookId.toByteArray(Charsets.UTF_8)
                FileOutputStream(keyFile).use{ fileOutputStream ->
                    fileOutputStream.write(keyBytes)
                }
                keyBytes
            } else {
                val key:File = File(keyFile)
                if (key.exists()) {
                    FileInputStream(key).use{ Caches.toByteArray(it)}
                } else {
                    null
                }
            }

            val startTime:Long = System.currentTimeMillis()
            // Maps a chapter's last file name to its chapter and is filled from info.txt, so HTML
            // entries that come before info.txt in the zip find no match and get no suffix.
            val chapterMap:MutableMap<String, Chapter> = HashMap()
            var chapterList:ChapterList? = null
            var ze:ZipEntry? = null
            // nextEntry both advances and assigns ze, and reads from zipInputStream then return
            // only that entry's bytes.
            while (zipInputStream.nextEntry.also{ze = it} != null) {
                //检测文件名是否包含 "../"
                val zipName:String = ze!!.name
                // Names containing '../' are kept only if no prefix of the path climbs above its
                // start, counting -1 for each '..' and +1 for any other segment.
                // 'domain/book/TOC/../NCX/toc.ncx' never drops below 0 and is kept, while '../x'
                // reaches -1 and is skipped.
                var contains = zipName.contains("../")
                if (contains) {
                    val paths:Array<String> = zipName.split("/").toTypedArray()
                    //适应"domain/book/TOC/../NCX/toc.ncx"这种情况
                    var valid:Boolean = true //检测压缩包包含“../”是否为路径
                    var nums:Int = 0
                    var member1:String
                    for (i in 0 until paths.size) {
                        member1 = paths[i]
                        if (member1 == "..") {
                            nums--
                        } else {
                            nums++
                        }
                        if (nums < 0) {
                            valid = false
                            break
                        }
                    }
                    contains = !valid
                }
                if (contains) {
                    continue
                }
                // Normalizing resolves the remaining dot segments, and a null or empty result is
                // logged and skipped.
                val realOutPath:String? = FileNameUtil.normalize(outDir + File.separator + ze!!.name)
                val now:Long = System.currentTimeMillis()
                WRLog.log(Log.INFO, "trace", String.format("unzip epub %s:%s %s cost +%dms", config.bookId, config.chapterUids, ze!!.name, (now - startTime)))
                if (realOutPath == null || realOutPath.isEmpty()) {
                    WRLog.log(
                        Log.ERROR, TAG, "zip error outDir" + outDir + " " +
                                "zipEntry" + ze!!.name
                    )
                    continue
                }
                val file:File = File(realOutPath)
                // A second check on the canonical file path skips any entry that would still land
                // outside the book directory.
                if (!isInsideDir(file, outDirPath)) {
                    WRLog.log(
                        Log.ERROR, TAG, "zip entry outside outDir" + outDir + " " +
                                "zipEntry" + ze!!.name
                    )
                    continue
                }
                // Directory entries only create directories; file entries also create their
                // parent, since a zip may list files without a directory entry first.
                if (ze!!.isDirectory) {
                    file.mkdirs()
                } else {
                    // info.txt is parsed as ChapterList: each chapter is keyed by the last name in
                    // its files list, and paid chapters are reported as in untarTXT, with the
                    // PayService update queued through WRSchedulers.back.
                    if ("info.txt" == ze!!.name) { //判断pay status
                        val needPayUids:MutableList<Int> = Lists.newArrayList()
                        val result:StringWriter = StringWriter()
                        Caches.copy(zipInputStream, result)
                        val json:String = result.toString()
                        chapterList = JSON.parseObject(json, ChapterList::class.java)
                        val data = chapterList?.data
                        if (data != null) {
                            val tempMap:MutableMap<String, Chapter> = HashMap()
                            for (chapter:Chapter? in data) {
                                // 以最后一个文件名索引章节
                                val files:List<String>? = chapter!!.files
                                if (files != null && files.isNotEmpty()) {
                                    // Only the last file is keyed, because it is the one that
                                    // receives the end-of-chapter marker.
                                    tempMap[files[files.size - 1]] = chapter
                                }
                                if (chapter.paid) {
                                    needPayUids.add(chapter.chapterUid)
                                }
                            }
                            chapterMap.putAll(tempMap)
                        }
                        if (needPayUids.size > 0) {
                            //book chapter get
                            Watchers.of(BookChapterGetWatcher::class.java).onChapterGet(
                                config.bookId,
                                needPayUids.toIntArray()
                            )
                            WRSchedulers.back {
                                WRKotlinService.of(PayService::class.java).updateChapterPaid(config.bookId, needPayUids.toIntArray())
                            }
                        }
                    }
                    file.getParentFile().mkdirs()
                    //判断是否需要加密
                    var outputStream:OutputStream = BufferedOutputStream(FileOutputStream(file))

                    // Only .xhtml and .html outputs are encrypted, and only when a local key
                    // exists; other resources are stored as they are.
                    if (gv_key != null && (realOutPath.endsWith(".xhtml") || realOutPath.endsWith("" +
                                    ".html"))) {
                        outputStream = GilbertVernamEncryptOutputStream(outputStream, gv_key)
                    }
                    outputStream.use{ gilbertVernamEncryptOutputStream ->
                        if (realOutPath.endsWith(".xhtml") || realOutPath.endsWith(".html")) {
                            // Rewriting applies only when the first requested uid is non-zero;
                            // otherwise the HTML is copied through unchanged. config.chapterUids
                            // must be non-null here.
                            if (config.chapterUids!!.size >= 1 && config.chapterUids!![0] != 0) {
                                val content:String = ArticleCommonUtil.readFileNoClose(zipInputStream)

                                // The content is split at the last '</body>' so the added markup
                                // lands just before it: 'A</body></html>' is written as 'A', then
                                // the marker, then '</body></html>'.
                                val end:Int = content.lastIndexOf("</body>")
                                // Without a '</body>', articles get a generated document head and
                                // body opening first, and '</body></html>' is appended after the
                                // marker below.
                                if (end < 0) {
                                    //文章
                                    if (config.isArticle) {
                                        gilbertVernamEncryptOutputStream.write(("<!DOCTYPE html><html><head><style>#mp_article " +
                                                "h1{margin-bottom:86px;}</style></head><body id=\"mp_article\">").toByteArray())
                                    }
                                    gilbertVernamEncryptOutputStream.write(content.toByteArray(Charsets.UTF_8))
                                } else {
                                    gilbertVernamEncryptOutputStream.write(content.substring(0, end).toByteArray(Charsets.UTF_8))
                                }
                                // Articles always get a keeplast spacer. Other chapters get a
                                // chapterlast element only when this entry is the last file of a
                                // chapter that needAddSuffix accepts.
                                if (config.isArticle) {
                                    gilbertVernamEncryptOutputStream.write(("<keeplast style=\"margin-top:" +
                                            "48px;\"></keeplast>").toByteArray())
                                } else {
                                    if (needAddSuffix(chapterMap[ze!!.name])) {
                                        gilbertVernamEncryptOutputStream.write(("<chapterlast>" + "\uf108" + "</chapterlast>").toByteArray())
                                    }
                                }
                                if (end < 0) {
                                    gilbertVernamEncryptOutputStream.write("</body></html>".toByteArray())
                                } else {
                                    gilbertVernamEncryptOutputStream.write(content.substring(end, content.length).toByteArray(Charsets.UTF_8))
                                }
                            } else {
                                Caches.copy(zipInputStream, gilbertVernamEncryptOutputStream)
                            }
                        } else {
                            Caches.copy(zipInputStream, gilbertVernamEncryptOutputStream)
                        }
                    }
                }
            }
            // Priority 4 is the same level as Log.INFO.
            val endTime:Long = System.currentTimeMillis()
            WRLog.log(
                4,
                "trace",
                String.format(
                    "unzip epub %s:%s cost +%dms",
                    config.bookId,
                    config.chapterUids,
                    (endTime - startTime)
                )
            )
            zipInputStream.close()
            // Without an info.txt entry no chapter can be saved, so extraction fails with code 0
            // even though the files are already on disk.
            if (chapterList == null) {
                throw UnzipEPUBException(0, "parse chapters from " +
                        "info.txt err")
            }
            // Chapters come from ChapterList.chapters, and a null list saves nothing. Each
            // chapter's files are read back in listed order and chained into one stream for
            // EPubParser. Its base directory is the parent of the chapter's first file.
            for (chapter:Chapter? in chapterList.chapters ?: Lists.newArrayList<Chapter>()) {
                // 保存解压完成的路径
                val bookPath:String = outDir + File.separator + chapter!!.files!![0]
                // The list's bookId is set on each chapter before parsing, because EPubParser
                // receives chapter.bookId.
                chapter.bookId = chapterList.bookId
                // 单独处理一下epub的导入，因为书是直接以解压后的文件夹形式保存的
                Reader.saveSaltAndStyleId(EPubParser.parse(chapter.bookId, chapter.chapterUid, chapter.anchors, File(bookPath).getParent(), BufferedInputStream(SequenceInputStream(Collections.enumeration(FluentIterable.from(chapter.files!!).transform{ stringXHtmlPath ->
                    val inputStream:InputStream
                    // An unreadable file becomes code 2. Since toList() applies the transform
                    // before parsing, every file of the chapter is opened up front.
                    inputStream = try {
                        UnicodeBOMInputStream(FileInputStream(outDir + File.separator + stringXHtmlPath)).skipBOM()
                    } catch (e:IOException) {
                        throw UnzipEPUBException(
                            2,
                            e
                        )
                    }
                    // Decrypts with the same gv_key used on write; a null key means the HTML was
                    // written without encryption.
                    if (gv_key != null) {
                        GilbertVernamDecryptInputStream(inputStream, gv_key)
                    } else {
                        inputStream
                    }
                }.toList()))), paraConfig), storage)

                WRLog.log(Log.INFO, TAG, "save chapter finish " + chapter.toString())
            }
        } catch (e:Exception) {
            // Logs and rethrows: UnzipEPUBException passes through unchanged, and anything else
            // becomes code 3.
            e.printStackTrace()
            WRLog.log(Log.ERROR, TAG, "unzip failed", e)
            throw if (e is UnzipEPUBException) {
                e
            } else {
                UnzipEPUBException(3, e)
            }
        } finally {
            // Closes the response body stream whether or not extraction succeeded.
            Closeables.closeQuietly(stream)
        }
    }
}
