/*
 * Declares Retrofit GET endpoints for book and chapter review lists, chapter share counts and a
 * single chapter review, each returning an RxJava Observable of a parsed response type. Most
 * methods call the same /review/list path, so the query values sent (listType, chapterUid,
 * listMode, count and so on) and the type the body is parsed into are what set one list apart from
 * another. With Retrofit's Rx adapter the request only goes out once the Observable is subscribed.
 * The two shareChapter methods default cmd to "addCount", so callers may leave it out.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.calvaza.bookreviewlistservice.model.ReadingReviewList
import com.tencent.calvaza.reader.domain.ShareChapterResult
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface BaseBookReviewListService {

    /**
     * Same query set as LoadBookReviewList plus chapterUid, which narrows the list to one chapter;
     * the body is parsed as WonderfulBookChapterReviewList.
     */
    @GET("/review/list")
    fun LoadBookChapterReviewList(
            @Query("listType") listType: Int,
            @Query("bookId") bookId: String,
            @Query("chapterUid") chapterUid: Int,
            @Query("synckey") synckey: Long,
            @Query("listMode") listMode: Int
    ): Observable<WonderfulBookChapterReviewList>

    @GET("/review/list")
    fun LoadBookReviewList(
            @Query("listType") listType: Int,
            @Query("bookId") bookId: String,
            @Query("synckey") synckey: Long,
            @Query("listMode") listMode: Int
    ): Observable<WonderfulBookReviewList>

    /**
     * Sends the same parameters as LoadBookChapterReviewList; only the listType value passed and
     * the parsed type FriendsBookChapterReviewList differ.
     */
    @GET("/review/list")
    fun LoadFriendsBookChapterReviewList(
            @Query("listType") listType: Int,
            @Query("bookId") bookId: String,
            @Query("chapterUid") chapterUid: Int,
            @Query("synckey") synckey: Long,
            @Query("listMode") listMode: Int
    ): Observable<FriendsBookChapterReviewList>

    @GET("/review/list")
    fun LoadFriendsBookReviewList(
            @Query("listType") listType: Int,
            @Query("bookId") bookId: String,
            @Query("synckey") synckey: Long,
            @Query("listMode") listMode: Int
    ): Observable<FriendsBookReviewList>

    /**
     * Adds a type query to the parameters of LoadFriendsBookReviewList.
     */
    @GET("/review/list")
    fun LoadFriendsRatingReviewList(
            @Query("listType") listType: Int,
            @Query("bookId") bookId: String,
            @Query("synckey") synckey: Long,
            @Query("listMode") listMode: Int,
            @Query("type") type: Int
    ): Observable<FriendsRatingBookReviewList>

    /**
     * isPrivate is an Int sent as the "private" query, not a Boolean, so callers must pass a
     * number.
     */
    @GET("/review/list")
    fun LoadReadingList(
            @Query("listType") listType: Int,
            @Query("bookId") bookId: String,
            @Query("synckey") synckey: Long,
            @Query("private") isPrivate: Int,
            @Query("listMode") listMode: Int
    ): Observable<ReadingReviewList>

    /**
     * Reports a share of a chapter identified by bookId and chapterUid.
     */
    @GET("/book/shareChapter")
    fun ShareChapter(
            @Query("bookId") bookId: String,
            @Query("chapterUid") chapterUid: Int,
            @Query("cmd") cmd: String = "addCount"
    ): Observable<ShareChapterResult>

    /**
     * Hits the same shareChapter path as ShareChapter but identifies the target by reviewId
     * instead of book and chapter.
     */
    @GET("/book/shareChapter")
    fun ShareStoryReviewToMoment(
            @Query("reviewId") reviewId: String,
            @Query("cmd") cmd: String = "addCount"
    ): Observable<ShareChapterResult>

    /**
     * Unlike the other list calls, bookId comes before listType here, so positional Kotlin calls
     * must follow this order.
     */
    @GET("/review/list")
    fun SyncNewestBookReviewList(
            @Query("bookId") bookId: String,
            @Query("listType") listType: Int,
            @Query("synckey") synckey: Long,
            @Query("type") type: Int,
            @Query("count") count: Int
    ): Observable<NewestBookReviewList>

    @GET("/review/list")
    fun SyncTopBookChapterReviewList(
            @Query("listType") listType: Int,
            @Query("bookId") bookId: String,
            @Query("chapterUid") chapterUid: Int,
            @Query("synckey") synckey: Long,
            @Query("count") count: Int,
            @Query("listMode") listMode: Int
    ): Observable<TopBookChapterReviewList>

    /**
     * Both this and TopBookReviewListLoadMore parse into TopBookReviewList; the load-more variant
     * adds only maxIdx.
     */
    @GET("/review/list")
    fun SyncTopBookReviewList(
            @Query("listType") listType: Int,
            @Query("bookId") bookId: String,
            @Query("synckey") synckey: Long,
            @Query("count") count: Int,
            @Query("listMode") listMode: Int
    ): Observable<TopBookReviewList>

    @GET("/review/list")
    fun TopBookReviewListLoadMore(
            @Query("listType") listType: Int,
            @Query("bookId") bookId: String,
            @Query("synckey") synckey: Long,
            @Query("maxIdx") maxIdx: Int,
            @Query("count") count: Int,
            @Query("listMode") listMode: Int
    ): Observable<TopBookReviewList>

    /**
     * Uses a different path from the list calls; the parsed ChapterReviewNetworkResponse is
     * persisted by its own handleResponse.
     */
    @GET("/book/chapterReview")
    fun loadChapterReview(
            @Query("bookId") bookId: String,
            @Query("chapterUid") chapterUid: Int,
            @Query("synckey") synckey: Long,
            @Query("getShareCount") getShareCount: Int
    ): Observable<ChapterReviewNetworkResponse>
}
