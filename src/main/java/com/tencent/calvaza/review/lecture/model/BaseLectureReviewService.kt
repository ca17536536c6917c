/*
 * Declares the HTTP endpoints for a book's lecture reviews as a Retrofit interface, each method
 * returning an RxJava Observable of the parsed response. Four methods call the same
 * /book/topLecture path and differ only in the query parameters they send: a sync version, a
 * review id, or a user id with a max index, optionally with a direction. The POST methods send
 * named fields to add a review or to report reading or listening.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface BaseLectureReviewService {
    @JSONEncoded
    @POST("/review/add")
    fun AddLectureReview(@JSONField("bookId") bookId: String,
                         @JSONField("bookVersion") bookVersion: Int,
                         @JSONField("type") type: Int,
                         @JSONField("audioId") audioId: String,
                         @JSONField("auInterval") auInterval: Int,
                         @JSONField("title") title: String,
                         @JSONField("lectureOutlineHtml") lectureOutlineHtml: String): Observable<Review> // 文本内容

    /**
     * Sends maxIdx, count and direction as paging parameters; it differs from
     * SyncBookLectureReviewList only by the added direction.
     */
    @GET("/book/topLecture")
    fun BookLectureReviewListLoadMore(@Query("mode") mode: Int,
                                                    @Query("bookId") bookId: String,
                                                    @Query("userVid") userVid: String,
                                                    @Query("maxIdx") maxIdx: Long,
                                                    @Query("count") count: Int,
                                                    @Query("direction") direction: Int): Observable<TopLectureReviewList>

    @JSONEncoded
    @POST("/book/read")
    fun LectureListen(@JSONField("bookId") bookId: String): Observable<BooleanResult>

    /**
     * Overloaded with the next method by parameter list, so callers pick the query set by argument
     * types: (Int, Long, String, Int) here and (Int, String, Int) there.
     */
    @GET("/book/topLecture")
    fun LoadBookLectureReviewList(@Query("mode") mode: Int, @Query("syncver") syncver: Long, @Query("bookId") bookId: String, @Query("count") count: Int): Observable<TopLectureReviewList>

    @GET("/book/topLecture")
    fun LoadBookLectureReviewList(@Query("mode") mode: Int, @Query("reviewId") reviewId: String, @Query("count") count: Int): Observable<TopLectureReviewList>

    @GET("/lecture/similar")
    fun SimilarLecture(@Query("bookId") bookId: String, @Query("count") count: Int, @Query("synckey") synckey: Long, @Query("tts") tts: Int): Observable<SimilarLectureList>

    @GET("/book/topLecture")
    fun SyncBookLectureReviewList(@Query("mode") mode: Int, @Query("bookId") bookId: String, @Query("userVid") userVid: String, @Query("maxIdx") maxIdx: Long, @Query("count") count: Int): Observable<TopLectureReviewList>

    /**
     * Posts to /lecture/listen with a review id, unlike LectureListen, which posts a book id to
     * /book/read.
     */
    @JSONEncoded
    @POST("/lecture/listen")
    fun lectureListenReport(@JSONField("reviewId") reviewId: String): Observable<BooleanResult>
}
