/*
 * Retrofit interface with three GET requests, for the card items, the card summary and the benefit
 * details. Each returns an RxJava Observable holding the parsed list or info type.
 */
package com.tencent.calvaza.membercardservice.model

import com.tencent.calvaza.membercardservice.domain.MemberCardInfo

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseMemberCardService {

    @GET("/pay/memberCardItems")
    fun LoadMemberCardsInfo(
            @Query("pf")pf: String?
    ): Observable<MemberCardList>

    @GET("/pay/memberCardSummary")
    fun LoadMemberCardSummary(
            @Query("pf")pf: String?,
            @Query("snapshot")snapshot: Int,
            @Query("source")source: String?): Observable<MemberCardInfo>

    @GET("/pay/memberCardDetails")
    fun LoadMemCardBenefits(
            @Query("pf")pf: String?,
            @Query("getPredicted")getPredicted: Int): Observable<MemCardBenefitDetailList>
}
