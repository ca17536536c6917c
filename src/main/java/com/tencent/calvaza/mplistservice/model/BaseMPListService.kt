/*
 * Declares the Retrofit endpoints, each returning an RxJava Observable, that MPListService reaches
 * by delegation. The two POST calls send JSON bodies built from their JSONField parameters, while
 * the GET calls put their arguments in the query string. Chapter and review calls return list
 * types that MPListService then persists through handleResponse or saveReviewList.
 */
package com.tencent.calvaza.mplistservice.model

import com.tencent.calvaza.mplistservice.domain.MpPaidInfoList
import com.tencent.calvaza.mplistservice.domain.MpReviewIds

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseMPListService {

    /**
     * Posts the URLs as urls and the flag as need_content; the reply parses into MpPaidInfoList.
     */
    @JSONEncoded
    @POST("/mp/getpaidinfo")
    fun GetMpPaidInfo(@JSONField("urls") url: Iterable<String>,
                      @JSONField("need_content") needContent: Boolean): Observable<MpPaidInfoList>

    @JSONEncoded
    @POST("/mp/getreviewid")
    fun getMpReviewIdByUrl(@JSONField("urls") url: Iterable<String>): Observable<MpReviewIds>

    /**
     * Pages chapters by offset and count, while syncMpChapters hits the same path with a synckey
     * instead of an offset.
     */
    @GET("/mp/chapters")
    fun loadMoreMpChapters(@Query("bookId") bookId: String,
                                @Query("offset") offset: Int,
                                @Query("count") count: Int): Observable<MPChapterList>

    @GET("/mp/chapters")
    fun syncMpChapters(@Query("bookId") bookId: String,
                               @Query("count") count: Int,
                               @Query("synckey") synckey: Long): Observable<MPChapterList>

    /**
     * Friend, own and top review lists share this path and differ by listtype and by filtering on
     * refMpReviewId or mine.
     */
    @GET("/review/list")
    fun syncMpFriendReview(@Query("listtype") listtype: Int,
                                   @Query("refMpReviewId") refMpReviewId: String,
                                   @Query("synckey") synckey: Long,
                                   @Query("listmode") listmode: Int,
                                   @Query("bookId") bookId: String): Observable<MpFriendReviewList>

    @GET("/review/list")
    fun syncMyMpReview(@Query("listtype") listtype: Int,
                               @Query("mine") mine: Int,
                               @Query("bookId") bookId: String,
                               @Query("synckey") synckey: Long,
                               @Query("listmode") listmode: Int): Observable<MpUserReviewList>

    @GET("review/list")
    fun syncTopMpReview(@Query("listtype") listtype: Int,
                                @Query("refMpReviewId") refMpReviewId: String,
                                @Query("synckey") synckey: Long,
                                @Query("listmode") listmode: Int,
                                @Query("bookId") bookId: String): Observable<MpTopReviewList>
}
