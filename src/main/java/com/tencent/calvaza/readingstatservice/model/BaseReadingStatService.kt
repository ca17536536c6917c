/*
 * Declares the HTTP endpoints for book reading, listening, daily-count and recommend-like
 * statistics as Retrofit GET calls. Each call returns an RxJava 1 Observable of a parsed domain
 * object, and the request is made when that Observable is subscribed. ReadingStatService takes an
 * implementation of this interface and forwards these calls to it by delegation, adding caching
 * and local storage around them.
 */
package com.tencent.calvaza.readingstatservice.model

import com.tencent.calvaza.readingstatservice.domain.ListenList
import com.tencent.calvaza.readingstatservice.domain.ReadingCountList
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.domain.RecommendLikeResult
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface BaseReadingStatService {
    /**
     * Three methods use /book/readingStat and differ only in the one extra query parameter they
     * send: readingList, dataType or showUserNum.
     */
    @GET("/book/readingStat")
    fun BookReadingListDetail(@Query(value = "bookId") bookId: String, @Query(value = "readingList") readingList: Int): Observable<ReadingList>

    @GET("/book/readingStat")
    fun BookReadingListCount(@Query(value = "bookId") bookId: String, @Query(value = "dataType") dataType: Int): Observable<ReadingList>

    /**
     * The Kotlin parameter is named readingList, but it goes out as the listeningList query
     * parameter.
     */
    @GET("/book/listeningStat")
    fun BookListeningListDetail(@Query(value = "bookId") bookId: String, @Query(value = "listeningList") readingList: Int): Observable<ReadingList>

    /**
     * userVid is sent as lectureVid. ReadingStatService passes friendList and todayList as 1 and 0
     * for the friend list, or as 0 and 1 otherwise.
     */
    @GET("/book/newlisteningStat")
    fun GetListeningList(@Query(value = "bookId") bookId: String,
                         @Query(value = "lectureVid") userVid: String,
                         @Query(value = "audioBookId") audioBookId: String,
                         @Query(value = "friendList") friendList: Int,
                         @Query(value = "todayList") todayList: Int,
                         @Query(value = "commentList") commentList: String
    ): Observable<ListenList>

    /**
     * bookIds and lectureBookIds carry comma-joined id lists, as
     * ReadingListeningCounts.updateTodayCount builds them.
     */
    @GET("/discover/readingStat")
    fun TodayReadingStat(@Query(value = "bookIds") bookId: String, @Query(value = "lectureBookIds") lectureBookIds: String): Observable<ReadingCountList>

    @GET("/book/listeningStat")
    fun BookListeningListCount(@Query(value = "bookId") bookId: String, @Query(value = "dataType") dataType: Int): Observable<ReadingList>

    @GET("/book/readingStat")
    fun BookFriendReadingStat(@Query(value = "bookId") bookId: String, @Query(value = "showUserNum") showUserNum: Int): Observable<ReadingList>

    /**
     * ReadingStatService sends isUnlike as 1 when the like is being removed and as 0 when it is
     * being added.
     */
    @GET("/like/add")
    fun AddRecommendLike(@Query(value = "bookId") bookId: String, @Query(value = "userVid") userVid: String, @Query(value = "type") type: Int, @Query(value = "isUnlike") isUnlike: Int): Observable<RecommendLikeResult>

    @GET("/like/get")
    fun GetRecommendLike(@Query(value = "bookId") bookId: String, @Query(value = "userVid") userVid: String, @Query(value = "type") type: Int): Observable<RecommendLikeResult>

}
