package com.tencent.calvaza.pay.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable
import com.tencent.calvaza.payservice.domain.Welfare
import com.tencent.calvaza.payservice.domain.BuyBookOrChapterResult

/**
 * 和消费及其记录有关的接口
 */
interface BasePayService {


    /**
     * 购买课程
     */
    @JSONEncoded
    @POST("/pay/buyReview")
    fun BuyFreeReview(@JSONField("reviewId") reviewId: String,
                      @JSONField("bookId") bookId: String,
                      @JSONField("price") price: Int,
                      @JSONField("payType") payType: Int,
                      @JSONField("myzy") myzy: Int,
                      @JSONField("pf") pf: String = "wechat_wx-2001-android-100-calvaza"): Observable<LectureBalance>

    /**
     * 批量购买课程
     */
    @JSONEncoded
    @POST("/pay/buyReviews")
    fun BuyFreeReviews(@JSONField("bookId") bookId: String,
                       @JSONField("userVid") userVid: Long,
                       @JSONField("reviewIds") reviewIds: Iterable<String>,
                       @JSONField("price") price: Int,
                       @JSONField("pf") pf: String = "wechat_wx-2001-android-100-calvaza"): Observable<LectureReviewsBalance>

    /**
     * 购买整本作品
     */

    @JSONEncoded
    @POST("/pay/buyBook")
    fun BuyBook(@JSONField("bookId") bookId: String,
                @JSONField("pf") pf: String,
                @JSONField("zoneid") zoneid: String,
                @JSONField("price") price: Double,
                @JSONField("release") release: Int,
                @JSONField("cpName") cpName: String,
                @JSONField("payType") payType: Int,
                @JSONField("isMCard") isMCard: Int): Observable<BuyBookOrChapterResult>


    /**
     * 用代金券购买章节
     */
    @GET("/coupon/buyChapter")
    fun BuyChapterByCoupon(@Query("bookId") bookId: String, @Query("chapterIds") chapterIds: String): Observable<Welfare>

    /**
     * 购买章节
     */
    @JSONEncoded
    @POST("/pay/buyChapters")
    fun BuyChapters(@JSONField("bookId") bookId: String,
                    @JSONField("chapterIds") chapterIds: String,
                    @JSONField("isautopay") isautopay: String,
                    @JSONField("totalprice") totalprice: Double,
                    @JSONField("pf") pf: String,
                    @JSONField("zoneid") zoneid: String,
                    @JSONField("release") release: Int,
                    @JSONField("isMCard") isMCard: Int): Observable<BuyBookOrChapterResult>

    /**
     * 用代金券购买课程
     */
    @GET("/coupon/buyChapter")
    fun BuyLectureByCoupon(@Query("bookId") bookId: String,
                           @Query("reviewIds") reviewids: String): Observable<Welfare>



    /**
     * 打赏
     */
    @JSONEncoded
    @POST("/review/reward")
    fun RewardReview(@JSONField("reviewId") reviewId: String,
                     @JSONField("price") reward: Int,
                     @JSONField("timestamp") timestamp: Int): Observable<AccountNewBalance>

    /**
     * bType is sent under the JSON key type. userVid is a Long here, as in the lecture purchase
     * calls.
     */
    @JSONEncoded
    @POST("/pay/cancelAutoBuy")
    fun CancelAutoBuy(@JSONField("bookId") bookId: String, @JSONField("type") bType: Int, @JSONField("userVid") userVid: Long): Observable<BooleanResult>

    // 获取去充值的设置
    @GET("/pay/item")
    fun GetPayAmountList(@Query("channel") channel: Int?, @Query("synckey") synckey: Long): Observable<DepositAmountList>

    /**
     * pf, zoneid and release have no defaults here, unlike the lecture purchase calls.
     * onlyLimitFree is sent as an Int flag.
     */
    @JSONEncoded
    @POST("/pay/balance")
    fun GetAccountBalance(@JSONField("pf") pf: String, @JSONField("zoneid") zoneid: String, @JSONField("release") release: Int, @JSONField("onlyLimitFree") OnlyLimitFree: Int): Observable<AccountBalance>


    // 购买课程列表
    @GET("/pay/buyReviewList")
    fun BuyReviewList(@Query("bookId") bookId: String, @Query("userVid") vid: Long): Observable<PayLectureList>


    // 批量购买课程
    @JSONEncoded
    @POST("/pay/buyReviews")
    fun BuyReviews(@JSONField("bookId") bookId: String,
                   @JSONField("userVid") userVid: Long,
                   @JSONField("reviewIds") reviewIds: Iterable<String>,
                   @JSONField("price") price: Int,
                   @JSONField("buyall") BuyAll: Int,
                   @JSONField("discount") Discount: Int,
                   @JSONField("autobuy") AutoBuy: Int,
                   @JSONField("autobuying") AutoBuying: Int,
                   @JSONField("pf") pf: String = "wechat_wx-2001-android-100-calvaza"): Observable<LectureReviewsBalanceList>

    // 单个购买课程
    @JSONEncoded
    @POST("/pay/buyReview")
    fun BuyReview(@JSONField("reviewId") reviewId: String,
                  @JSONField("bookId") bookId: String,
                  @JSONField("price") price: Int,
                  @JSONField("payType") payType: Int,
                  @JSONField("myzy") myzy: Int,
                  @JSONField("autobuy") AutoBuy: Int,
                  @JSONField("autobuying") AutoBuying: Int,
                  @JSONField("pf") pf: String = "wechat_wx-2001-android-100-calvaza"
    ): Observable<LectureBalance>



    /**
     * 查询用户课程状态
     */
    @GET("pay/buyReviewList")
    fun getBuyReviewList(@Query("bookId") bookId: String,
                         @Query("userVid") userVid: Long,
                         @Query("synckey") synckey: Long): Observable<PayLectureList>

    /**
     * 领取赠送的作品
     */
    @POST("/act/sendGift")
    @JSONEncoded
    fun ReceiveBook(@JSONField("act") act: String,
                    @JSONField("actType") actType: String,
                    @JSONField("bookIds") bookIds: Iterable<String>): Observable<BooleanResult>

    /**
     * Receives the book a friend shared, offered on the shelf (app.RefluxBook): the server adds it
     * to the account; nothing is granted locally.
     */
    // Path worked out from the name (no file shows it).
    @POST("/act/recvreflux")
    @JSONEncoded
    fun ReceiveRefluxBook(@JSONField("bookId") bookId: String): Observable<BooleanResult>

    /**
     * Every parameter is a required query string. The cmd key is also used by recvinfinite.
     */
    @GET("/act/sendinfinite")
    fun ReceiveInfinite(@Query("bitmapId") bitmapId: String,
                        @Query("type") type: String,
                        @Query("source") source: String,
                        @Query("cmd") cmd: String
    ): Observable<InfiniteResult>

    /**
     * 领取接口
     */

    @GET("/act/recvinfinite")
    fun NewReceiveInfinite(@Query("cmd") cmd: String,
                           @Query("action") action: String,
                           @Query("from") from: String
    ): Observable<InfiniteResult>

    /**
     * The Kotlin parameter is named action, but it is sent as the cmd query key.
     */
    @GET("/newUser/LimitFree")
    fun ObtainLimitFree(@Query("cmd") action: String): Observable<LimitFreeResult>


    /**
     * The JSON body holds only bookId and from; no price or payment field is sent.
     */
    @JSONEncoded
    @POST("/gift/newuser")
    fun NoCostObtainBook(@JSONField("bookId") bookId: String, @JSONField("from") from: String): Observable<NoCostObtainBookResult>

    /**
     * Bought-books history since synckey (incremental sync). Load-more sends the same synckey plus
     * maxIdx (the oldest stored purchase time, in seconds) and count.
     */
    // Path follows the neighbours' /pay/ naming because the code names none.
    @GET("/pay/buyHistory")
    fun SyncBuyBookHistory(@Query("synckey") synckey: Long): Observable<BookPaidHistoryList>

    // Path follows the neighbours' /pay/ naming because the code names none.
    @GET("/pay/buyHistory")
    fun LoadMoreBuyBookHistory(@Query("synckey") synckey: Long, @Query("maxIdx") maxIdx: Long, @Query("count") count: Int): Observable<BookPaidHistoryList>

    /**
     * Consume records since synckey; load-more pages on from maxIdx (oldest stored record time, in
     * seconds).
     */
    // Path follows the neighbours' /pay/ naming because the code names none.
    @GET("/pay/consumeRecord")
    fun SyncConsumeRecords(@Query("synckey") synckey: Long): Observable<ConsumeRecordList>

    // Path follows the neighbours' /pay/ naming because the code names none.
    @GET("/pay/consumeRecord")
    fun LoadMoreConsumeRecords(@Query("synckey") synckey: Long, @Query("maxIdx") maxIdx: Long, @Query("count") count: Int): Observable<ConsumeRecordList>

    /**
     * Auto-buy settings since synckey (the list is never paged).
     */
    // Path follows the neighbours' /pay/ naming because the code names none.
    @GET("/pay/autoBuyHistory")
    fun SyncAutoBuyHistories(@Query("synckey") synckey: Long): Observable<AutoBuyHistoryList>

    /**
     * Membership consume records since synckey; load-more pages on from maxIdx (oldest stored
     * record time, in seconds).
     */
    // Path follows the neighbours' /pay/ naming because the code names none.
    @GET("/pay/memberCardConsume")
    fun SyncMemberCardConsume(@Query("synckey") synckey: Long): Observable<MemberCardConsumeList>

    // Path follows the neighbours' /pay/ naming because the code names none.
    @GET("/pay/memberCardConsume")
    fun LoadMoreMemberCardConsume(@Query("synckey") synckey: Long, @Query("maxIdx") maxIdx: Long, @Query("count") count: Int): Observable<MemberCardConsumeList>
}
