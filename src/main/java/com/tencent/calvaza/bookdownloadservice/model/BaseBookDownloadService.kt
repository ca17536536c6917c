/*
 * Retrofit declarations of the three download endpoints, each wrapped as an Observable of the raw
 * Response and marked @Streaming so the body is read as a stream rather than buffered whole.
 * BookDownloadService implements this interface by delegation and picks one endpoint per request:
 * chapter ranges, a PDF, or the whole book.
 */
package com.tencent.calvaza.bookdownloadservice.model

import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import rx.Observable

interface BaseBookDownloadService {
    /**
     * 书籍下载的链接
     */
    @Streaming
    @GET("/book/download")
    @Throws(HttpException::class)
    fun DownloadBook(@Query("bookId") bookId: String): Observable<Response<ResponseBody>>

    /**
     * Every argument goes out as a query parameter; chapters uses the range syntax from
     * BookDownloadRequest.buildChapterIds.
     */
    @GET("/book/chapterdownload")
    @Streaming
    @Throws(HttpException::class)
    fun DownloadChapter(@Query("bookId") bookId: String,
                        @Query("chapters") chapters: String,
                        @Query("pf") pf: String,
                        @Query("pfkey") pfkey: String,
                        @Query("zoneId") zoneId: String,
                        @Query("bookVersion") bookVersion: Int,
                        @Query("bookType") bookType: String,
                        @Query("quote") reviewerVid: String,
                        @Query("release") isMidasRelease: Int,
                        @Query("stopAutoPayWhenBNE") stopAutoPayWhenBNE: Int,
                        @Query("preload") preload: Int,
                        @Query("preview") preview: Int,
                        @Query("offline") offline: Int): Observable<Response<ResponseBody>>


    @GET("https://res.calvaza.qq.com/wrco/{pdfBookId}")
    @Streaming
    @Throws(HttpException::class)
    fun DownloadPdf(@Path("pdfBookId") pdfBookId: String): Observable<Response<ResponseBody>>


}
