/*
 * Declares the Retrofit endpoints behind book and chapter review lists, each returning an RxJava 1
 * Observable of a parsed list object. Every list call goes to the same GET /review/list path and
 * differs only in its query parameters (listType, listMode, type, count, maxIdx, private), so the
 * parameter set decides which list comes back. BookReviewListService delegates this interface to
 * the implementation passed to its constructor. It wraps several calls in private same-named
 * overloads that fix listType and listMode and stamp bookId or chapterUid onto the result.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.calvaza.model.customize.RemoteUnderLine
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface BaseBookReviewListService {

    /** 章节评论 **/
    @GET("/review/list")
    fun LoadBookChapterReviewList(@Query("listType") listType: Int, @Query("bookId") bookId: String,
                                  @Query("chapterUid") chapterUid: Int, @Query("synckey") synckey: Long,
                                  @Query("listMode") listMode: Int): Observable<WonderfulBookChapterReviewList>

    /** 书籍评论 **/
    @GET("/review/list")
    fun LoadBookReviewList(@Query("listType") listType: Int, @Query("bookId") bookId: String,
                           @Query("synckey") synckey: Long, @Query("listMode") listMode: Int): Observable<WonderfulBookReviewList>


    /** 书籍章节下的好友笔记 **/
    @GET("/review/list")
    fun LoadFriendsBookChapterReviewList(@Query("listType") listType: Int, @Query("bookId") bookId: String,
                                         @Query("chapterUid") chapterUid: Int, @Query("synckey") synckey: Long
                                         , @Query("listMode") listMode: Int): Observable<FriendsBookChapterReviewList>

    /** 书籍下的好友笔记 **/
    @GET("/review/list")
    fun LoadFriendsBookReviewList(@Query("listType") listType: Int, @Query("bookId") bookId: String,
                                  @Query("synckey") synckey: Long, @Query("listMode") listMode: Int): Observable<FriendsBookReviewList>


    //获取好友的点评列表
    @GET("/review/list")
    fun LoadFriendsRatingReviewList(@Query("listType") listType: Int, @Query("bookId") bookId: String,
                                    @Query("synckey") synckey: Long,
                                    @Query("listMode") listMode: Int,
                                    @Query("type")  type : Int):
            Observable<FriendsRatingBookReviewList>

    /** 加载书籍的阅读笔记  **/
    @GET("/review/list")
    fun LoadReadingList(@Query("listType") listType: Int, @Query("bookId") bookId: String,
                        @Query("synckey") synckey: Long, @Query("private") isPrivate: Int,
                        @Query("listMode") listMode: Int): Observable<ReadingReviewList>


    /** 同步书籍中最新的笔记  **/
    @GET("/review/list")
    fun SyncNewestBookReviewList(@Query("bookId") bookId: String, @Query("listType") listType: Int,
                                 @Query("synckey") synckey: Long, @Query("type") type: Int,
                                 @Query("count") count: Int): Observable<NewestBookReviewList>

    /** 同步章节热门笔记  **/
    @GET("/review/list")
    fun SyncTopBookChapterReviewList(@Query("listType") listType: Int, @Query("bookId") bookId: String,
                                     @Query("chapterUid") chapterUid: Int, @Query("synckey") synckey: Long,
                                     @Query("count") count: Int, @Query("listMode") listMode: Int): Observable<TopBookChapterReviewList>




    /**
     * 同步书籍热门评论
     */
    @GET("/review/list")
    fun SyncTopBookReviewList(@Query("listType") listType: Int, @Query("bookId") bookId: String,
                              @Query("synckey") synckey: Long, @Query("count") count: Int,
                              @Query("listMode") listMode: Int): Observable<TopBookReviewList>

    /**
     * 加载更多热门书评
     */
    @GET("/review/list")
    fun TopBookReviewListLoadMore(@Query("listType") listType: Int, @Query("bookId") bookId: String,
                                  @Query("synckey") synckey: Long, @Query("maxIdx") maxIdx: Int,
                                  @Query("count") count: Int, @Query("listMode") listMode: Int): Observable<TopBookReviewList>


    /**
     * Fetches one chapter's review entry. BookReviewListService.syncChapterReview passes the
     * stored ChapterFakeReview synckey and getShareCount 1, and
     * ChapterReviewNetworkResponse.handleResponse writes the response.
     */
    @GET("/book/chapterReview")
    fun loadChapterReview(@Query("bookId") bookId: String,
                          @Query("chapterUid") chapterUid: Int,
                          @Query("synckey") synckey: Long,
                          @Query("getShareCount") getShareCount: Int): Observable<ChapterReviewNetworkResponse>

    /**
     * Sends the underline ranges as a JSON body together with the book's cht2sMode string. Callers
     * in BookReviewListService hand the same list back to the result's handleResponse.
     */
    @JSONEncoded
    @POST("/book/readreviews")
    fun SyncBookUnderLineReview(@JSONField("bookId") bookId: String,
                                @JSONField("chapterUid") chapterUid: Int,
                                @JSONField("cht2sMode") cht2sMode: String,
                                @JSONField("reviews") reviews: List<RemoteUnderLine>
    ): Observable<UnderLineReviewList>
}
