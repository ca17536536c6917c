/*
 * Declares Retrofit endpoints for chapter lists, paid-article info, review ids and review lists,
 * each returning an RxJava Observable that runs the request on subscription. The two chapter calls
 * share one path and differ only in paging style. The three review-list calls share another path
 * and are told apart by listtype, listmode and the other query parameters. The POST calls send URL
 * lists as JSON body fields instead of query strings.
 */
package com.tencent.calvaza.review.mp.model

import com.tencent.calvaza.mplistservice.model.MpFriendReviewList
import com.tencent.calvaza.mplistservice.model.MpTopReviewList
import com.tencent.calvaza.mplistservice.model.MpUserReviewList

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

public interface BaseMPListService {
   /**
    * Offset/count paging: fetches count chapters starting at offset.
    */
   @GET("/mp/chapters")
   fun loadMoreMpChapters(@Query("bookId") bookId: String, @Query("offset") offset: Int, @Query("count") count: Int): Observable<MPChapterList>

   /**
    * Incremental variant that passes a synckey in place of an offset.
    */
   @GET("/mp/chapters")
   fun syncMpChapters(@Query("bookId") bookId: String, @Query("count") count: Int, @Query("synckey") synckey: Long): Observable<MPChapterList>

   @JSONEncoded
   @POST("/mp/getpaidinfo")
   fun getMpPaidInfo(@JSONField("urls") urls: Iterable<String>, @JSONField("need_content") needContent: Boolean): Observable<MpPaidInfoList>

   @JSONEncoded
   @POST("/mp/getreviewid")
   fun getMpReviewIdByUrl(@JSONField("urls") urls: Iterable<String>): Observable<MpReviewIds>

   @GET("/review/list")
   fun syncMyMpReview(@Query("listtype") listtype: Int, @Query("mine") mine: Int, @Query("bookId") bookId: String, @Query("synckey") synckey: Long, @Query("listmode") listmode: Int): Observable<MpUserReviewList>

   @GET("/review/list")
   fun syncMpFriendReview(@Query("listtype") listtype: Int, @Query("refMpReviewId") refMpReviewId: String, @Query("synckey") synckey: Long, @Query("listmode") listmode: Int, @Query("bookId") bookId: String): Observable<MpFriendReviewList>

   @GET("review/list")
   fun syncTopMpReview(@Query("listtype") listtype: Int, @Query("refMpReviewId") refMpReviewId: String, @Query("synckey") synckey: Long, @Query("listmode") listmode: Int, @Query("bookId") bookId: String): Observable<MpTopReviewList>
}
