/*
 * Retrofit interface with four calls that all issue GET /review/list and differ only in the query
 * parameters sent and the response type. Each returns an rx Observable.
 */
package com.tencent.calvaza.profile.model

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseUserReviewListService {
    @GET("/review/list")
    fun LoadUserReviewList(@Query("listType") listType: Int, @Query("synckey") synckey: Long, @Query("userVid") userVid: String, @Query("count") count: Int, @Query("rangeType") rangeType: Int, @Query("mine") mine: Int, @Query("listMode") listMode: Int): Observable<UserReviewList>

    /**
     * Sends maxIdx but no count, whereas the load call sends count and no maxIdx.
     */
    @GET("/review/list")
    fun SyncUserReviewList(@Query("listType") listType: Int, @Query("synckey") synckey: Long, @Query("maxIdx") maxIdx: Long, @Query("userVid") userVid: String, @Query("rangeType") rangeType: Int, @Query("mine") mine: Int, @Query("listMode") listMode: Int): Observable<UserReviewList>

    /**
     * Narrows the list to one bookId and type and is the only call returning UserReviewListInBook.
     */
    @GET("/review/list")
    fun UserReviewListInBook(@Query("listType") listType: Int, @Query("synckey") synckey: Long, @Query("userVid") userVid: String, @Query("bookId") bookId: String, @Query("type") type: String, @Query("count") count: Int): Observable<UserReviewListInBook>

    /**
     * Sends both maxIdx and count, combining the paging parameters of the two calls above.
     */
    @GET("/review/list")
    fun UserReviewListLoadMore(@Query("listType") listType: Int, @Query("synckey") synckey: Long, @Query("maxIdx") maxIdx: Long, @Query("userVid") userVid: String, @Query("count") count: Int, @Query("rangeType") rangeType: Int, @Query("mine") mine: Int, @Query("listMode") listMode: Int): Observable<UserReviewList>
}
