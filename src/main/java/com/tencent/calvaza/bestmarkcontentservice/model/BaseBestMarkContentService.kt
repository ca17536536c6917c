/*
 * Retrofit interface for a book's best bookmark highlights, each call returning an RxJava
 * Observable: pages of marks by sync key and index, summary info, and per-chapter syncs.
 */
package com.tencent.calvaza.bestmarkcontentservice.model

import com.tencent.calvaza.model.customizeDomain.BestMarkContentInfo
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface BaseBestMarkContentService {
    /**
     * 获取精彩划线内容
     */
    @GET("/book/bestbookmarks")
    fun LoadBestBookMarks(@Query("bookId") bookId: String,
                          @Query("synckey") syncKey: Long,
                          @Query("maxIdx") maxIdx: Int,
                          @Query("count") count: Int): Observable<BestBookMarkList>

    /**
     * 获取精彩划线总信息
     */
    @GET("/book/bestbookmarksinfo")
    fun GetBestMarkInfo(@Query("bookId") bookId: String): Observable<BestMarkContentInfo>

    /**
     * Uses the same endpoint as LoadBestBookMarks but filters by chapterUid and parses the result
     * as ChapterBestBookMarkList; all the chapter uids go as one query string.
     */
    @GET("/book/bestbookmarks")
    fun SynChapterBestBookMarks(@Query("bookId") bookId: String,
                           @Query("chapterUid") chapterUids: String,
                           @Query("synckey") syncKey: Long): Observable<ChapterBestBookMarkList>
}
