/*
 * Streams a download response into a temporary file for a book, reports percent progress as it
 * goes, then moves the file to the book's final PDF path. Progress goes out two ways at once: to
 * the Rx subscriber passed to write2File, and to PdfDownloadingWatcher listeners through
 * updateProgress. downloadCache holds a book's id only while write2File runs for it. The
 * subscriber gets onCompleted on success or when the body has no source, and onError when anything
 * throws.
 */
package com.tencent.calvaza.pdf

import android.util.Log
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.chapter.domain.Loading
import com.tencent.calvaza.chapter.domain.LoadingProgress
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.util.WRLog
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import moai.core.watcher.Watchers
import moai.io.Files
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.Okio
import okio.Source
import retrofit2.Response
import rx.Subscriber

object PdfFileUtil {

    val TAG = "PdfFileUtil"

    /**
     * The key is added at the start of write2File and removed in its finally block, so a present
     * key marks a download in progress; the value is always true.
     */
    val downloadCache = ConcurrentHashMap<String, Boolean>()

    /**
     * progress is a whole percent; dividing by 100 gives the 0..1 fraction passed to
     * LoadingProgress.update, so 37 becomes 0.37.
     */
    fun updateProgress(bookId: String, progress: Int) {
        Watchers.of(PdfDownloadingWatcher::class.java)
                .pdfDownloadProgress(LoadingProgress(Loading.PDF_DOWNLOAD, bookId, null).update(progress.toFloat() / 100), bookId)
    }

    fun write2File(response: Response<ResponseBody>, bookId: String, subscribe: Subscriber<in LoadingProgress>) {
        var sink: BufferedSink? = null
        val source: Source? = response.body()?.source()
        try {
            downloadCache[bookId] = true
            val downloadDir = PathStorage.getDownloadPdfDir(WRApplicationContext.sharedContext())
            val fileDownloadDir = File(downloadDir)
            if (!fileDownloadDir.exists()) {
                fileDownloadDir.mkdirs()
            }

            val downloadPath = PathStorage.getDownloadPdfTempPath(WRApplicationContext.sharedContext(), bookId)
            val downloadFile = File(downloadPath)
            //如果缓存文件存在，则直接删除
            if (downloadFile.exists()) {
                downloadFile.delete()
            }

            WRLog.log(Log.INFO, TAG, "begin download pdf to file:${downloadFile.absolutePath}")

            sink = Okio.buffer(Okio.sink(downloadFile))
            var successBytes = 0L
            // Reading straight into the sink's own buffer avoids a copy. emitCompleteSegments then
            // writes only full segments to the file and leaves a partial tail buffered until the
            // flush.
            val buffer = sink!!.buffer()
            val totalBytes = response.body()?.contentLength()
            var lastProgress = 0
            if (source != null) {
                while(true) {
                    val readCount = source.read(buffer, 8192L)
                    if (readCount == -1L) {
                        break
                    }
                    successBytes += readCount
                    sink.emitCompleteSegments()

                    // Integer percent of bytes read so far, clamped to 0..100; for example, 4096
                    // of 16384 bytes gives 25.
                    var progress = (100 * successBytes / totalBytes!!).toInt()
                    if (progress > 100) {
                        progress = 100
                    } else if(progress < 0) {
                        progress = 0
                    }
                    // Only rising values below 100 are sent, so each percent goes out at most
                    // once, and 100 is left for the final report after the rename.
                    if (progress > lastProgress && progress < 100) {
                        updateProgress(bookId, progress)
                        subscribe.onNext(LoadingProgress(Loading.PDF_DOWNLOAD, bookId, null).update(progress.toFloat() / 100))
                        lastProgress = progress
                    }
                }

                //下载完成之后，可以删除之前的下载好的文件
                synchronized(this) {
                    // Locking on the object keeps two calls from interleaving their delete and
                    // rename of final files.
                    Files.deleteQuietly(File(PathStorage.getDownloadedPdfPath(WRApplicationContext.sharedContext(), bookId)))
                    downloadFile.renameTo(File(PathStorage.getDownloadedPdfPath(WRApplicationContext.sharedContext(), bookId)))
                }

                WRLog.log(Log.INFO, TAG, "finish download pdf to file:${downloadFile.absolutePath}")
                subscribe.onNext(LoadingProgress(Loading.PDF_DOWNLOAD, bookId, null).update(1f))
                updateProgress(bookId, 100)
            }
            subscribe.onCompleted()
        } catch (e: Throwable) {
            subscribe.onError(e)
            WRLog.log(Log.ERROR, TAG, "write2File failed,", e)
        } finally {
            // Runs on success and failure alike and clears the in-progress mark; the sink is
            // flushed before closing so buffered bytes reach the file.
            downloadCache.remove(bookId)
            sink?.let {
                it.flush()
                it.close()
            }
            source?.close()
        }
    }
}
