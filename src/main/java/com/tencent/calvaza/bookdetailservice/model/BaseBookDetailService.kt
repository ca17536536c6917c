/*
 * Retrofit declarations of two GET endpoints for a book's details, each returning its response as
 * an RxJava 1 Observable.
 */
package com.tencent.calvaza.bookdetailservice.model

import com.tencent.calvaza.bookdetailservice.domain.BookDetailInfo
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface BaseBookDetailService {
    /**
     * listTypes, maxIdx and count are sent as strings and default to "1", "0" and "0" when a
     * Kotlin caller omits them.
     */
    @GET("/book/detailinfo")
    fun GetDetailInfo(@Query("bookId") bookId: String,
                      @Query("synckey") synckey: String,
                      @Query("listTypes") listType: String = "1",
                      @Query("maxIdx") maxIdx: String = "0",
                      @Query("count") count: String = "0"): Observable<BookDetailInfo>

    /**
     * Unlike GetDetailInfo, every parameter here must be given, and synckey is a Long.
     */
    @GET("/book/podcasts")
    fun LoadBookLightRead(@Query("bookId") bookId: String,
                          @Query("synckey") synckey: Long,
                          @Query("count") count: Int,
                          @Query("listType") listType: Int,
                          @Query("reviewListType") reviewListType: Int
    ): Observable<BookLightReadList>
}
