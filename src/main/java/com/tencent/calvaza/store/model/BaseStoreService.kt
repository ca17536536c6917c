/*
 * Declares the Retrofit GET endpoints of the book market, each returning an RxJava Observable of a
 * parsed response type. Several methods share a path and differ only in their query parameters:
 * three go to /market/categories and two overloads go to /market/list.
 */
package com.tencent.calvaza.store.model

import com.tencent.calvaza.model.domain.Category
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface BaseStoreService {
    @GET(value = "/market/category")
    fun GetBooksByCategory(@Query(value = "categoryId") categoryId: String, @Query(value = "synckey") synckey: Long, @Query(value = "count") count: Int?, @Query(value = "maxIdx") maxIdx: Int?, @Query(value = "rank") rank: Int): Observable<CategoryBookList>

    /**
     * subtype defaults to 0 for Kotlin callers, and this overload sends no type, count or maxIdx.
     */
    @GET(value = "/market/list")
    fun GetBooksRecommend(@Query(value = "synckey") synckey: Long, @Query(value = "subtype") subtype: Int = 0): Observable<RecommendBannerHomeInfoList>

    /**
     * Same path as the overload above, but it sends type, count and maxIdx, any of which may be
     * null, and no subtype.
     */
    @GET(value = "/market/list")
    fun GetBooksRecommend(@Query(value = "synckey") synckey: Long, @Query(value = "type") type: Int?, @Query(value = "count") count: Int?, @Query(value = "maxIdx") maxIdx: Int?): Observable<RecommendBannerHomeInfoList>

    @GET(value = "/market/categories")
    fun GetCategory(@Query(value = "categoryId") categoryId: String, @Query(value = "synckey") synckey: Long, @Query(value = "rank") rank: Int): Observable<Category>

    @GET(value = "/market/categories")
    fun GetRankList(@Query(value = "ranklist") ranklist: Int, @Query(value = "synckey") synckey: Long, @Query(value = "subtype") subtype: Int): Observable<CategoryList>

    @GET(value = "/market/ranklistShare")
    fun GetRankListShare(@Query(value = "finishCount") finishCount: Int, @Query(value = "categoryId") categoryId: String): Observable<RankListShare>

    @GET(value = "/market/banner")
    fun GetStoreBanner(@Query(value = "synckey") synckey: Long, @Query(value = "subtype") subtype: Int): Observable<BannerGroupList>

    @GET(value = "/market/categories")
    fun ListCategories(@Query(value = "recommend") recommend: Int, @Query(value = "categoryId") categoryId: String, @Query(value = "synckey") synckey: Long, @Query(value = "subtype") subtype: Int): Observable<CategoryList>
}
