package com.tencent.calvaza.book.detail.model

import com.tencent.calvaza.book.model.BookLightReadList
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

/**
 * The book detail's endpoints (the network service BookDetailService hands its calls on to). Both
 * read the same path: the first page sends the list's synckey, later pages the last index shown.
 */
interface BaseBookDetailService {

    @GET("/book/podcasts")
    fun LoadBookLightRead(@Query("bookId") bookId: String, @Query("synckey") synckey: Long,
                          @Query("count") count: Int, @Query("listType") listType: Int): Observable<BookLightReadList>

    @GET("/book/podcasts")
    fun MoreBookLightRead(@Query("bookId") bookId: String, @Query("maxIdx") maxIdx: Int,
                          @Query("count") count: Int, @Query("listType") listType: Int): Observable<BookLightReadList>
}
