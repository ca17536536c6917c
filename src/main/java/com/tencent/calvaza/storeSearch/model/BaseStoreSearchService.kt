/*
 * Retrofit interface for the store search HTTP endpoints. Each method returns an RxJava Observable
 * that emits the parsed response body. Every parameter is sent as a URL query parameter. Retrofit
 * leaves a @Query out of the URL when its value is null, so only the nullable Int parameters of
 * Search can be dropped.
 */
package com.tencent.calvaza.storeSearch.model

import com.tencent.calvaza.storesearchservice.model.SimilarSearchBookList
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseStoreSearchService {
    /**
     * Non-null String parameters are always sent, even when empty, so the server sees keyword=
     * rather than no keyword.
     */
    @GET("/store/search")
    fun Search(@Query("keyword") keyword: String,
               @Query("author") author: String,
               @Query("authorVids") authorVids: String,
               @Query("categoryId") categoryId: String,
               @Query("count") count: Int?,
               @Query("maxIdx") maxIdx: Int?,
               @Query("type") type: Int?,
               @Query("v") v: Int?,
               @Query("outer") outer: Int,
               @Query("fromBookId") fromBookId: String,
               @Query("scope") scope: Int,
               @Query("scene") scene: Int,
               @Query("filterType") filterType: Int,
               @Query("filterField") filterField: String): Observable<SearchBookList>


    /**
     * Returns at most count suggestions for the typed keyword as a SuggestList.
     */
    @GET("/store/suggest")
    fun Suggest(@Query("keyword") keyword: String,
                @Query("count") count: Int): Observable<SuggestList>

    /**
     * Sends one recommendation feedback record; the server's answer is parsed as a BooleanResult.
     */
    @GET("/recommend/feedback")
    fun sendFeedBack(@Query("source") source: String,
                     @Query("recommendType") recommendType: Int,
                     @Query("feedbackVid") feedbackVid: String,
                     @Query("type") type: Int,
                     @Query("bookId") bookId: String,
                     @Query("section") section: String): Observable<BooleanResult>

    /**
     * Three methods share /promo/list and differ only in which of type, subtype and count they
     * send. All of them parse into PromoBookList.
     */
    @GET("/promo/list")
    fun getPromoList(@Query("type") type: String,
                        @Query("count") count: Int): Observable<PromoBookList>

    @GET("/promo/list")
    fun getZYDYPromoList(@Query("type") type: String): Observable<PromoBookList>

    @GET("/promo/list")
    fun getStorePromoList(@Query("type") type: String,
                          @Query("subtype") subtype: Int,
                          @Query("count") count: Int): Observable<PromoBookList>

    /**
     * Takes no parameters; the response maps to SearchTags.
     */
    @GET("/searchtags")
    fun getSearchTagList() : Observable<SearchTags>

    /**
     * Parses into SimilarSearchBookList from another package, not into this package's
     * SearchBookList.
     */
    @GET("/book/similar")
    fun similar(@Query("bookId") bookId: String,
                @Query("maxIdx") maxIdx: Int,
                @Query("count") count: Int): Observable<SimilarSearchBookList>
}
