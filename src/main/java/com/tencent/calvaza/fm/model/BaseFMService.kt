/*
 * Declares the Retrofit endpoints of the FM area, each returning an RxJava Observable of the
 * parsed response. POST methods send their arguments as JSONField-named body fields, and GET
 * methods send them as query parameters. Several paths are shared by more than one method:
 * /fm/check serves both review checks and loading a check list, /review/add has a short form and a
 * long form, and /fm/contributions and /fm/columns are called with different query keys and parsed
 * into different response types.
 */
package com.tencent.calvaza.fm.model

import com.tencent.calvaza.model.domain.BooleanResult
import com.tencent.calvaza.model.domain.Review

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseFMService {

    @JSONEncoded
    @POST(value = "/fm/check")
    fun CheckColumnReview(@JSONField("cmd") cmd: String, @JSONField("reviewId") reviewId: String, @JSONField("authorVid") authorVid: Int, @JSONField("type") type: Int): Observable<BooleanResult>

    @JSONEncoded
    @POST(value = "/fm/check")
    fun CheckColumnReview(@JSONField("cmd") cmd: String, @JSONField("reviewId") reviewId: String, @JSONField("authorVid") authorVid: Int, @JSONField("type") type: Int, @JSONField("refreshFM") refreshFM: Int): Observable<BooleanResult>

    /**
     * Posts to the same /fm/check path as the check calls, but with only cmd and type, and parses
     * the reply as an FMColumnReviewList.
     */
    @JSONEncoded
    @POST(value = "/fm/check")
    fun LoadCheckColumnReviewList(@JSONField("cmd") cmd: String, @JSONField("type") type: Int): Observable<FMColumnReviewList>

    @JSONEncoded
    @POST(value = "/review/add")
    fun AddColumnReview(@JSONField("bookId") bookId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("type") type: Int, @JSONField("audioId") audioId: String, @JSONField("auInterval") auInterval: Int, @JSONField("title") title: String, @JSONField("lectureOutlineHtml") lectureOutlineHtml: String, @JSONField("columnId") columnId: String): Observable<Review>

    /**
     * Extends the shorter overload with the abstract, chapterUid and range fields.
     */
    @JSONEncoded
    @POST(value = "/review/add")
    fun AddColumnReview(@JSONField("bookId") bookId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("type") type: Int, @JSONField("audioId") audioId: String, @JSONField("auInterval") auInterval: Int, @JSONField("title") title: String, @JSONField("lectureOutlineHtml") lectureOutlineHtml: String, @JSONField("columnId") columnId: String, @JSONField("abstract") abstract: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("range") range: String): Observable<Review>

    @GET("/fm/contributions")
    fun LoadContributions(@Query("synckey") synckey: Long): Observable<ContributionList>

    @GET("/fm/columns")
    fun LoadColumnReviewList(@Query("synckey") synckey: Long, @Query("columnId") columnId: String): Observable<ColumnReviewList>

    /**
     * The same path as LoadColumnReviewList without the columnId query, parsed into a different
     * list type.
     */
    @GET("/fm/columns")
    fun LoadFMColumnReviewList(@Query("synckey") synckey: Long): Observable<FMColumnReviewList>

    @GET("/fm/getColumns")
    fun LoadCollectColumnList(@Query("star") star: Int): Observable<CollectColumnList>

    /**
     * One endpoint serves both directions, with the remove field sent as an Int to tell them
     * apart.
     */
    @JSONEncoded
    @POST("/fm/starColumn")
    fun StarColumn(@JSONField("columnId") columnId: String, @JSONField("remove") remove: Int): Observable<StarColumnResult>

    /**
     * Shares the /fm/contributions path with LoadContributions and LoadUserContributions,
     * differing only in query key and response type.
     */
    @GET("/fm/contributions")
    fun LoadSingleColumn(@Query("columnId") columnId: String): Observable<SingleColumn>

    @GET("/fm/contributions")
    fun LoadUserContributions(@Query("authorVid") authorVid: String): Observable<UserColumn>

    @GET("/fm/recommendReview")
    fun LoadFMRecommendBookMarkList(): Observable<FMRecommendBookMarkList>

    /**
     * Reads from /book/bookmarklist, paged by synckey and narrowed by type and minRange.
     */
    @GET("/book/bookmarklist")
    fun LoadFMUserBookMarkList(@Query("synckey") synckey: Long, @Query("type") type: Int, @Query("minRange") minRange: Int): Observable<FMBookmarkList>

}
