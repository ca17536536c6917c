/*
 * Retrofit interface for two streamed downloads, a whole book or chosen chapters, each returning
 * the raw Response so the caller can check the status and headers. @Streaming stops Retrofit from
 * buffering the body in memory, so the caller reads the ResponseBody as a stream and must close
 * it.
 */
package com.tencent.calvaza.book

import okhttp3.ResponseBody

import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming

import rx.Observable

interface BaseBookDownloadService {

    @GET("/book/download")
    @Streaming
    @Throws(HttpException::class)
    fun DownloadBook(@Query("bookId") bookId: String): Observable<Response<ResponseBody>>

    /**
     * Every argument goes as a query parameter under its annotated name;
     * stopAutoPayWhenBalanceNotEnough, for example, is sent as stopAutoPayWhenBNE.
     */
    @GET("/book/chapterdownload")
    @Streaming
    @Throws(HttpException::class)
    fun DownloadChapter(
            @Query("bookId") bookId: String,
            @Query("chapters") chapters: String,
            @Query("pf") pf: String,
            @Query("pfkey") pfKey: String,
            @Query("zoneId") zoneId: String,
            @Query("bookVersion") bookVersion: Int,
            @Query("bookType") bookType: String,
            @Query("quote") quote: String,
            @Query("release") release: Int,
            @Query("stopAutoPayWhenBNE") stopAutoPayWhenBalanceNotEnough: Int,
            @Query("preload") preload: Int,
            @Query("preview") preview: Int,
            @Query("offline") offline: Int): Observable<Response<ResponseBody>>
}
