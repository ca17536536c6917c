/*
 * Declares the pay endpoints as a Retrofit interface whose methods each return an RxJava
 * Observable of the parsed response. GET methods send their arguments as query parameters. POST
 * methods are marked @JSONEncoded and name each body field with @JSONField, so a Kotlin parameter
 * name can differ from its wire key, as when isMidasRelease is sent as release.
 */
package com.tencent.calvaza.payservice.model

import com.tencent.calvaza.payservice.domain.AccountBalance
import com.tencent.calvaza.payservice.domain.BuyBookOrChapterResult
import com.tencent.calvaza.payservice.domain.ExchangeItems
import com.tencent.calvaza.payservice.domain.InfiniteResult
import com.tencent.calvaza.payservice.domain.NoCostObtainBookResult
import com.tencent.calvaza.payservice.domain.QueryGiftMemberCardResult
import com.tencent.calvaza.payservice.domain.ReceiveGiftMemberCardResult
import com.tencent.calvaza.payservice.domain.Welfare

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.NeedWxToken
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BasePayService {
    @NeedWxToken
    @JSONEncoded
    @POST("/pay/buyBook")
    fun BuyBook(@JSONField("bookId") bookId: String,
                @JSONField("pf") pf: String,
                @JSONField("zoneid") zoneid: String,
                @JSONField("price") price: Double,
                @JSONField("release") isMidasRelease: Int,
                @JSONField("cpName") cpName: String,
                @JSONField("payType") payType: Int,
                @JSONField("isMCard") isMCard: Int): Observable<BuyBookOrChapterResult>

    /**
     * A plain GET that sends bookId and chapterIds as query strings; the reply is parsed into a
     * Welfare rather than a BuyBookOrChapterResult.
     */
    @GET("/coupon/buyChapter")
    fun BuyChapterByCoupon(@Query("bookId") bookId: String, @Query("chapterIds") chapterIds: String): Observable<Welfare>

    /**
     * chapterIds is passed as one string rather than a list, and isautopay is a string while
     * payType, isMCard and release are integers.
     */
    @NeedWxToken
    @JSONEncoded
    @POST("/pay/buyChapters")
    fun BuyChapters(@JSONField("bookId") bookId: String,
                    @JSONField("chapterIds") chapterIds: String,
                    @JSONField("isautopay") isautopay: String,
                    @JSONField("totalprice") totalprice: Double,
                    @JSONField("pf") pf: String,
                    @JSONField("zoneid") zoneid: String,
                    @JSONField("release") isMidasRelease: Int,
                    @JSONField("payType") payType: Int,
                    @JSONField("isMCard") isMCard: Int): Observable<BuyBookOrChapterResult>

    /**
     * onlyLimitFree and noSnapshot are integer flags sent in the JSON body alongside pf, zoneid
     * and release.
     */
    @JSONEncoded
    @POST("/pay/balance")
    fun GetAccountBalance(@JSONField("pf") pf: String,
                          @JSONField("zoneid") zoneid: String,
                          @JSONField("release") isMidasRelease: Int,
                          @JSONField("onlyLimitFree") onlyLimitFree: Int,
                          @JSONField("noSnapshot") noSnapshot: Int): Observable<AccountBalance>

    /**
     * Has the same path, fields and result type as GetAccountBalance; only the method name differs
     * within this interface.
     */
    @JSONEncoded
    @POST("/pay/balance")
    fun GetAccountBalanceCheckLogin(@JSONField("pf") pf: String,
                                    @JSONField("zoneid") zoneid: String,
                                    @JSONField("release") isMidasRelease: Int,
                                    @JSONField("onlyLimitFree") onlyLimitFree: Int,
                                    @JSONField("noSnapshot") noSnapshot: Int): Observable<AccountBalance>

    @GET("/pay/item")
    fun GetPayAmountList(@Query("channel") channel: Int?, @Query("synckey") synckey: Long): Observable<DepositAmountList>

    /**
     * Shares the /gift/membercard path and its three fields with ReceiveGiftMemberCard. The two
     * differ only in the type the reply is parsed into, which is QueryGiftMemberCardResult here.
     */
    @JSONEncoded
    @POST("/gift/membercard")
    fun GiftMemberCard(@JSONField("type") type: String,
                       @JSONField("source") source: String,
                       @JSONField("mac") mac: String): Observable<QueryGiftMemberCardResult>

    /**
     * POSTs bookId and from as JSON fields to the new-user gift path.
     */
    @JSONEncoded
    @POST("/gift/newuser")
    fun NoCostObtainBook(@JSONField("bookId") bookId: String, @JSONField("from") from: String): Observable<NoCostObtainBookResult>

    @JSONEncoded
    @POST("/gift/membercard")
    fun ReceiveGiftMemberCard(@JSONField("type") type: String,
                              @JSONField("source") source: String,
                              @JSONField("mac") mac: String): Observable<ReceiveGiftMemberCardResult>

    /**
     * Sends cmd, action and from to /act/recvinfinite. ReceiveInfinite uses a different path and
     * parameter set, but both parse into InfiniteResult.
     */
    @GET("/act/recvinfinite")
    fun NewReceiveInfinite(@Query("cmd") cmd: String,
                           @Query("action") action: String, @Query("from") from: String): Observable<InfiniteResult>

    @GET("/act/sendinfinite")
    fun ReceiveInfinite(@Query("bitmapId") bitmapId: String,
                        @Query("type") type: String,
                        @Query("source") source: String,
                        @Query("cmd") cmd: String): Observable<InfiniteResult>

    /**
     * Kotlin callers may omit both arguments, which then default to "android" and "reader". Java
     * callers must pass both, since no overloads are generated.
     */
    @GET("/pay/membercardexitems")
    fun queryExchangeItems(@Query("pf") pf: String = "android", @Query("source") source: String = "reader"): Observable<ExchangeItems>
}
