/*
 * Declares Retrofit GET calls for book reading and listening statistics, a discover reading count,
 * and recommendation likes, each returning an RxJava Observable of the parsed body.
 */
package com.tencent.calvaza.readingstat

import com.tencent.calvaza.review.model.ReadingCountList
import com.tencent.calvaza.review.model.ReadingList
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface BaseReadingStatService {
    /**
     * These three share /book/readingStat and differ only in which query key is sent: showUserNum,
     * dataType or readingList.
     */
    @GET("/book/readingStat")
    fun BookFriendReadingStat(@Query("bookId") bookId: String, @Query("showUserNum") showUserNum: Int): Observable<ReadingList>

    @GET("/book/readingStat")
    fun BookReadingListCount(@Query("bookId") bookId: String, @Query("dataType") dataType: Int): Observable<ReadingList>

    @GET("/book/readingStat")
    fun BookReadingListDetail(@Query("bookId") bookId: String, @Query("readingList") readingList: Int): Observable<ReadingList>

    /**
     * Listening variants of the reading calls, sent to /book/listeningStat.
     */
    @GET("/book/listeningStat")
    fun BookListeningListCount(@Query("bookId") bookId: String, @Query("dataType") dataType: Int): Observable<ReadingList>

    @GET("/book/listeningStat")
    fun BookListeningListDetail(@Query("bookId") bookId: String, @Query("listeningList") listeningList: Int): Observable<ReadingList>

    /**
     * Each ID parameter is one string, so any list must be joined by the caller.
     */
    @GET("/discover/readingStat")
    fun TodayReadingStat(@Query("bookIds") bookIds: String, @Query("lectureBookIds") lectureBookIds: String): Observable<ReadingCountList>

    /**
     * Adding a like also uses GET, with isUnlike sent as an Int.
     */
    @GET("/like/add")
    fun AddRecommendLike(@Query("bookId") bookId: String, @Query("userVid") userVid: String, @Query("type") type: Int, @Query("isUnlike") isUnlike: Int): Observable<RecommendLikeResult>

    @GET("/like/get")
    fun GetRecommendLike(@Query("bookId") bookId: String, @Query("userVid") userVid: String, @Query("type") type: Int): Observable<RecommendLikeResult>
}
