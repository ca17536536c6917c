/*
 * Declares the Retrofit calls for a book's article list. All three are GET requests to
 * /book/articles and differ only in their query parameters: a first load with count and topshelf,
 * a next page from an offset, and a sync that carries the newest create time, synckey and maxIdx.
 */
package com.tencent.calvaza.article.model

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

/**
 * Each call returns an RxJava Observable whose item is the reply parsed as ArticleBookReviewList.
 */
interface BaseArticleService {

    /**
     * 加载某本书的文章列表
     *
     * @param bookId  书籍ID
     * @param count   加载条数
     */
    @GET("/book/articles")
    fun loadArticleBookReviewList(@Query("bookId") bookId: String, @Query("count") count: Int, @Query("topshelf") topshelf: Int): Observable<ArticleBookReviewList>

    /**
     * 加载更多某本书的文章列表
     *
     * @param bookId  书籍ID
     * @param count   每页加载条数
     * @param offset  开始的序号
     */
    @GET("/book/articles")
    fun loadMoreArticleBookReviewList(
            @Query("bookId") bookId: String,
            @Query("offset") offset: Int,
            @Query("count") count: Int): Observable<ArticleBookReviewList>

    /**
     * 同步某本书的文章列表
     *
     * @param bookId 书籍ID
     * @param count  条数
     */
    @GET("/book/articles")
    fun synArticleBookReviewList(@Query("bookId") bookId: String,
                                 @Query("count") count: Int,
                                 @Query("createTime") maxCreateTime: Long,
                                 @Query("synckey") synckey: Long,
                                 @Query("maxIdx") maxIdx: Long,
                                 @Query("topshelf") topshelf: Int): Observable<ArticleBookReviewList>
}
