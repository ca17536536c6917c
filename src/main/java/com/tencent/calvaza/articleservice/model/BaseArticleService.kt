/*
 * Declares the Retrofit GET calls to /book/articles that ArticleService delegates to. All three
 * hit the same path and differ only in their query parameters. One asks for a first page with
 * count and topshelf, one for a further page from an offset, and one for a sync that also sends
 * createTime, synckey and maxIdx.
 */
package com.tencent.calvaza.articleservice.model

import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface BaseArticleService {
    @GET("/book/articles")
    fun loadArticleBookReviewList(@Query("bookId") bookId: String,
                                  @Query("count") count: Int,
                                  @Query("topshelf") topShelf: Int): Observable<ArticleBookReviewList>

    @GET("/book/articles")
    fun loadMoreArticleBookReviewList(@Query("bookId") bookId: String,
                                      @Query("offset") offset: Int,
                                      @Query("count") count: Int): Observable<ArticleBookReviewList>

    @GET("/book/articles")
    fun synArticleBookReviewList(@Query("bookId") bookId: String,
                                 @Query("count") count: Int,
                                 @Query("createTime") createTime: Long,
                                 @Query("synckey") synckey: Long,
                                 @Query("maxIdx") maxIdx: Long,
                                 @Query("topshelf") topShelf: Int): Observable<ArticleBookReviewList>
}
