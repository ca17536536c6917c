package com.tencent.calvaza.gift.model

import com.tencent.calvaza.model.domain.PresentDetail
import com.tencent.calvaza.model.domain.SendGiftResult
import com.tencent.calvaza.pay.model.RedPacket

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseGiftService {
    /**
     * Fetches a single gift's detail by giftId; the result is not stored.
     */
    @GET("/gift/detail")
    fun ViewDetail(@Query("giftId") giftId: String): Observable<PresentDetail>

    /**
     * Makes a gift of the book with no payment (free, limited-free, win-win and buy-win gifts):
     * the message, an optional voice message (audioId and its duration) and the gift type's code
     * (GiftType.value()). The result carries the new giftId, which the share link is built from.
     */
    // Path worked out from the name (no file shows it).
    @JSONEncoded
    @POST("/gift/present")
    fun Present(@JSONField("bookId") bookId: String,
                @JSONField("msg") msg: String,
                @JSONField("audioId") audioId: String,
                @JSONField("duration") duration: Int,
                @JSONField("type") type: Int): Observable<SendGiftResult>

    /**
     * Buys count copies of the book as a gift, paid from the account balance at the given total
     * price; the server answers -2281 (price changed), -2112 (balance not enough) or -2030 (sold
     * out) on failure. The result carries the new giftId.
     */
    // Path worked out from the name (no file shows it).
    @JSONEncoded
    @POST("/gift/buy")
    fun BuyGift(@JSONField("bookId") bookId: String,
                @JSONField("msg") msg: String,
                @JSONField("audioId") audioId: String,
                @JSONField("duration") duration: Int,
                @JSONField("count") count: Int,
                @JSONField("price") price: Double,
                @JSONField("source") source: String): Observable<SendGiftResult>

    /**
     * Asks for a red packet to share after a purchase (type 1: whole book, 2: chapters); the result
     * carries the packetId and the share title.
     */
    // Path worked out from the name (no file shows it).
    @GET("/gift/packetSendId")
    fun PacketSendId(@Query("bookId") bookId: String, @Query("type") type: Int): Observable<SendGiftResult>

    /**
     * Claims a shared red packet once the share went out; the answer's money is in cents.
     */
    // Path worked out from the name (no file shows it).
    @JSONEncoded
    @POST("/gift/packetReceive")
    fun PacketReceive(@JSONField("packetId") packetId: String): Observable<RedPacket>

    /**
     * The default gift message the server proposes for the book.
     */
    // Path worked out from the name (no file shows it).
    @GET("/gift/defaultMsg")
    fun GiftDefaultMsg(@Query("bookId") bookId: String): Observable<GiftDefaultMsg>

    /**
     * The account's gift history since synckey (incremental sync).
     */
    // Path worked out from the name (no file shows it).
    @GET("/gift/history")
    fun SyncBookGiftHistories(@Query("synckey") synckey: Long): Observable<PresentHistoryList>
}
