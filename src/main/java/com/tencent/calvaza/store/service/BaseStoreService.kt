/*
 * Declares the Retrofit endpoints for the book store: category trees, rank lists, books within a
 * category, recommendation lists, recommendation feedback and store promo lists. Three endpoints
 * share /market/categories and differ only by which query parameters they send, such as categoryId
 * with rank, ranklist, or recommend. Most calls carry a synckey for incremental sync. Kotlin
 * default values on some parameters let callers omit them.
 */
package com.tencent.calvaza.store.service

import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.storesearchservice.model.PromoBookList

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseStoreService {

    /**
     * Returns a single Category, whereas the other /market/categories calls return a CategoryList.
     */
    @GET("/market/categories")
    fun GetCategory(@Query("categoryId") categoryId: String, @Query("synckey") synckey: Long, @Query("rank") rank: Int): Observable<Category>

    @GET("/market/categories")
    fun GetRankList(@Query("ranklist") rankList: Int, @Query("synckey") synckey: Long, @Query("subtype") storeType: Int): Observable<CategoryList>

    /**
     * Pages books of one category. maxIdx is the cursor and count the page size, and both are
     * omitted when null.
     */
    @GET("/market/category")
    fun GetBooksByCategory(@Query("categoryId") categoryId: String, @Query("synckey") synckey: Long, @Query("count") count: Int?, @Query("maxIdx") maxId: Int?, @Query("rank") rank: Int): Observable<CategoryBookList>

    /**
     * A paged overload. Callers that leave out rn send rn=1.
     */
    @GET("/market/list")
    fun GetBooksRecommend(@Query("synckey") synckey: Long,
                          @Query("type") type: Int?,
                          @Query("count") count: Int?,
                          @Query("maxIdx") maxId: Int?,
                          @Query("rn") rn: Int = 1): Observable<RecommendBannerHomeInfoList>

    /**
     * The unpaged overload. When callers omit the arguments, it sends subtype 0, eink_new 1 and rn
     * 1.
     */
    @GET("/market/list")
    fun GetBooksRecommend(@Query("synckey") synckey: Long,
                          @Query("subtype") storeType: Int = 0,
                          @Query("eink_new") einkNew: Int = 1,
                          @Query("rn") rn: Int = 1): Observable<RecommendBannerHomeInfoList>

    @GET("/market/categories")
    fun ListCategories(@Query("recommend") recommend: Int, @Query("categoryId") categoryId: String, @Query("synckey") synckey: Long, @Query("subtype") storeType: Int): Observable<CategoryList>

    /**
     * Every argument is a required query parameter, and the outcome is returned as a
     * BooleanResult.
     */
    @GET("/recommend/feedback")
    fun sendFeedBack(
            @Query("source") source: String,
            @Query("recommendType") recommendType: Int,
            @Query("feedbackVid") feedbackVid: String,
            @Query("type") type: Int,
            @Query("bookId") bookId: String,
            @Query("section") section: String): Observable<BooleanResult>


    /**
     * @param type 拉取的书单类型
     * @param storeType 书城类型
     * @param count 拉取数量
     */
    @GET("/promo/list")
    fun getStorePromoList(@Query("type") type: String, @Query("subtype") storeType: Int, @Query("count") count: Int = 18): Observable<PromoBookList>

}
