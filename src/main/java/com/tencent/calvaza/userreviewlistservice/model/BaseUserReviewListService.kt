/*
 * Retrofit declaration of a GET to /review/list whose query parameters select a user's reviews in
 * one book, with an RxJava Observable delivering the parsed UserReviewListInBook.
 */
package com.tencent.calvaza.userreviewlistservice.model

import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface BaseUserReviewListService {
    //用户沉浸阅读页所有想法列表
    @GET("/review/list")
    fun UserReviewListInBook(@Query("listType") listType: Int, @Query("synckey") synckey: Long,
                         @Query("userVid") userVid: String, @Query("bookId") bookId: String,
                         @Query("type") type: String, @Query("count") count: Int
    ): Observable<UserReviewListInBook>
}
