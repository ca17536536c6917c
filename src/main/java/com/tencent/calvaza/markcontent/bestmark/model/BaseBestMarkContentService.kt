/*
 * Declares the Retrofit endpoints for a book's highlighted bookmarks: a summary, a paged
 * whole-book list requested by sync key, start index and count, and a per-chapter list.
 */
package com.tencent.calvaza.markcontent.bestmark.model

import com.tencent.calvaza.model.customizeDomain.BestMarkContentInfo

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseBestMarkContentService {

    @GET("/book/bestbookmarksinfo")
    fun GetBestMarkInfo(@Query("bookId") bookId: String): Observable<BestMarkContentInfo>

    @GET("/book/bestbookmarks")
    fun LoadBestBookMarks(@Query("bookId") bookId: String, @Query("synckey") synckey: Long,
                          @Query("maxIdx") maxIdx: Int, @Query("count") count: Int): Observable<BestBookMarkList>

    /**
     * Uses the same path as LoadBestBookMarks, but sends chapterUid and no paging, and parses the
     * reply as a chapter list.
     */
    @GET("/book/bestbookmarks")
    fun SynChapterBestBookMarks(@Query("bookId") bookId: String,
                                @Query("chapterUid") chapterUid: String, @Query("synckey") synckey: Long): Observable<ChapterBestBookMarkList>
}
