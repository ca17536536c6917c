/*
 * Declares the Retrofit calls to the /review/authorpublish endpoint. Each call sends a different
 * set of query parameters: a first load by count, a sync by synckey and maxIdx, paging by maxIdx,
 * and a per-chapter load. Each call returns an RxJava 1 Observable of the parsed list.
 */
package com.tencent.calvaza.kolreviewservice.model

import retrofit2.http.GET
import retrofit2.http.Query

interface BaseKOLReviewService {

    @GET("/review/authorpublish")
    fun LoadKOLReviewList(@Query("bookId") bookId: String,
                          @Query("count") count: Int,
                          @Query("listmode") listMode: Int): rx.Observable<KOLReviewList>

    /**
     * Sends synckey together with maxIdx, so the server can return changes since the last sync.
     */
    @GET("/review/authorpublish")
    fun SynKOLReviewList(@Query("bookId") bookId: String,
                         @Query("synckey") synckey: Long,
                         @Query("maxIdx") maxIdx: Long,
                         @Query("listmode") listMode: Int): rx.Observable<KOLReviewList>

    @GET("/review/authorpublish")
    fun LoadMoreKOLReviewList(@Query("bookId") bookId: String,
                              @Query("maxIdx") maxIdx: Long,
                              @Query("count") count: Int,
                              @Query("listmode") listMode: Int): rx.Observable<KOLReviewList>

    /**
     * This is the only call that returns KOLChapterReviewList, which is scoped to a single
     * chapterUid.
     */
    @GET("/review/authorpublish")
    fun LoadKOLReviewListByChapter(@Query("bookId") bookId: String,
                                   @Query("chapterUid") chapterUid: Int,
                                   @Query("synckey") synckey: Long,
                                   @Query("listmode") listMode: Int): rx.Observable<KOLChapterReviewList>
}
