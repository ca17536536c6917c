/*
 * Declares Retrofit calls to a single author-publish review endpoint. The four methods differ only
 * in which query parameters they send, and each returns an Rx Observable of the parsed list.
 */
package com.tencent.calvaza.book.kol.model

import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface BaseKOLReviewService {
    @GET("/review/authorpublish")
    fun LoadKOLReviewList(@Query("bookId") bookId: String,
                          @Query("count") count: Int,
                          @Query("listmode") listMode: Int): Observable<KOLReviewList>

    /**
     * The per-chapter variant adds chapterUid and synckey and parses into KOLChapterReviewList,
     * which saves list info keyed by book and chapter.
     */
    @GET("/review/authorpublish")
    fun LoadKOLReviewListByChapter(@Query("bookId") bookId: String,
                                   @Query("chapterUid") chapterUid: Int,
                                   @Query("synckey") synckey: Long,
                                   @Query("listmode") listMode: Int): Observable<KOLChapterReviewList>

    /**
     * Sends maxIdx with count, and the response is parsed into the same KOLReviewList type as the
     * first load.
     */
    @GET("/review/authorpublish")
    fun LoadMoreKOLReviewList(@Query("bookId") bookId: String,
                              @Query("maxIdx") maxIdx: Long,
                              @Query("count") count: Int,
                              @Query("listmode") listMode: Int): Observable<KOLReviewList>

    /**
     * The sync variant sends synckey and maxIdx but no count.
     */
    @GET("/review/authorpublish")
    fun SynKOLReviewList(@Query("bookId") bookId: String,
                         @Query("synckey") synckey: Long,
                         @Query("maxIdx") maxIdx: Long,
                         @Query("listmode") listMode: Int): Observable<KOLReviewList>
}
