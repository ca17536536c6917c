/*
 * Contract of the download service: the two raw endpoint calls, a request-level download, a
 * single-chapter download, a PDF download, and Cursor iteration extensions.
 */
package com.tencent.calvaza.bookdownloadservice.model

import android.database.Cursor
import com.tencent.calvaza.bookdownloadservice.domain.PreloadConf
import com.tencent.calvaza.chapter.domain.LoadingProgress
import com.tencent.calvaza.model.domain.Book
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable

interface BookDownloadServiceInterface {
    fun DownloadBook(bookId: String): Observable<Response<ResponseBody>>

    fun DownloadChapter(bookId: String, chapters: String, pf: String, pfkey: String, zoneId: String,
                        bookVersion: Int, bookType: String, reviewerVid: String, isMidasRelease: Int,
                        stopAutoPayWhenBNE: Int, preload: Int, preview: Int, offline: Int): Observable<Response<ResponseBody>>

    /**
     * isOffline defaults to false, so calls that omit it, such as downloadChapter's, take the
     * online path.
     */
    fun download(downloadConfig: BookDownloadRequestInterface, conf: PreloadConf?,isOffline:Boolean = false): Observable<LoadingProgress>

    fun downloadChapter(book: Book, chapterUid: Int, quoteReviewerVid:String, preview: Boolean): Observable<LoadingProgress>

    fun downloadPdf(downloadConfig: BookDownloadRequestInterface): Observable<LoadingProgress>

    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (Int) -> Unit)

    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)
}
