/*
 * Declares the Retrofit HTTP endpoints for store search, each returning an RxJava 1 Observable.
 * Four of them share the /store/search path and differ only in their query parameters and result
 * types. The rest cover suggestions, promo lists, search tags, a JSON-encoded POST for bulk title
 * search and similar-book pages. StoreSearchService implements this interface by delegating to a
 * generated instance and builds its paging and persistence logic on top. Retrofit leaves out a
 * query parameter whose argument is null, so the nullable parameters are optional.
 */
package com.tencent.calvaza.store.model

import com.tencent.calvaza.store.domain.SearchTags
import com.tencent.calvaza.storesearchservice.domain.SearchV3ResultPart
import com.tencent.calvaza.storesearchservice.domain.SearchV3ResultPartForAuthor
import com.tencent.calvaza.storesearchservice.domain.SuggestList
import com.tencent.calvaza.storesearchservice.model.PromoBookList
import com.tencent.calvaza.storesearchservice.model.SearchBookList
import com.tencent.calvaza.storesearchservice.model.SearchV3BookList
import com.tencent.calvaza.storesearchservice.model.SimilarSearchBookList

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

/**
 * 搜索相关接口
 */
interface BaseStoreSearchService {
    /**
     * Used for the paged book search. maxIdx is the paging cursor and count is the page size.
     * outer carries the ordinal of StoreSearchOuterBook, so it is 0 or 1.
     */
    @GET("/store/search")
    fun Search(
            @Query("keyword") keyword: String,
            @Query("author") author: String,
            @Query("authorVids") authorVids: String,
            @Query("categoryId") categoryId: String,
            @Query("count") count: Int?,
            @Query("maxIdx") maxId: Int?,
            @Query("type") type: Int?,
            @Query("v") version: Int?,
            @Query("outer") searchOuterBook: Int,
            @Query("fromBookId") fromBookId: String,
            @Query("scope") searchScope: Int,
            @Query("scene") storeType: Int,
            @Query("filterType") filterType: Int,
            @Query("filterField") filterField: String):Observable<SearchBookList>

    /**
     * Uses the same path and parameters as SearchV2LoadMore but parses the body as an
     * author-oriented result part. sid and scope are forwarded as given and are omitted when null.
     */
    @GET("/store/search")
    fun SearchAuthorV2LoadMore(
            @Query("keyword") keyword: String,
            @Query("v") version: Int,
            @Query("count") count: Int?,
            @Query("maxIdx") maxId: Int?,
            @Query("scope") searchScope: Int?,
            @Query("sid") sid: String?): Observable<SearchV3ResultPartForAuthor>

    /**
     * Loads a further page of a v-style search and parses it as one SearchV3ResultPart.
     */
    @GET("/store/search")
    fun SearchV2LoadMore(
            @Query("keyword") keyword: String,
            @Query("v") version: Int,
            @Query("count") count: Int?,
            @Query("maxIdx") maxId: Int?,
            @Query("scope") searchScope: Int?,
            @Query("sid") sid: String?): Observable<SearchV3ResultPart>

    /**
     * Differs from the load-more variants only by the optional rnVersion parameter and by parsing
     * a whole SearchV3BookList.
     */
    @GET("/store/search")
    fun SearchV3(
            @Query("keyword") keyword: String,
            @Query("v") version: Int,
            @Query("count") count: Int?,
            @Query("maxIdx") maxId: Int?,
            @Query("scope") searchScope: Int?,
            @Query("sid") sid: String?,
            @Query("rnVersion") rnVersion: Int?): Observable<SearchV3BookList>

    /**
     * Takes no paging parameters. count limits how many suggestions are requested.
     */
    @GET("/store/suggest")
    fun Suggest(
            @Query("keyword") keyword: String,
            @Query("count") count: Int):Observable<SuggestList>

    /**
     * type is a free string that selects which promo list is returned; getHotResearch passes
     * "hotsearch_new".
     */
    @GET("/promo/list")
    fun getPromoList(@Query("type") type: String, @Query("count") count: Int): Observable<PromoBookList>

    /**
     * Takes no parameters and returns the whole tag set in one response.
     */
    @GET("/searchtags")
    fun getSearchTagList(): Observable<SearchTags>

    /**
     * 根据标题批量搜索书籍
     */
    @JSONEncoded
    @POST("/store/titlesearch")
    fun searchBookByTitle(@JSONField("keywords") titles: List<String>): Observable<SearchBookList>

    /**
     * 获取相关书籍
     */
    @GET("/book/similar")
    fun similar(@Query("bookId") bookId: String, @Query("maxIdx") maxIdx: Int, @Query("count") count: Int): Observable<SimilarSearchBookList>
}
