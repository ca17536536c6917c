package com.tencent.calvaza.membership.fragment;

import com.tencent.calvaza.membership.model.CollageCardResult;
import com.tencent.calvaza.membership.model.MemberCardCouponResult;
import com.tencent.calvaza.membership.model.MemberCardInfo;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;

import retrofit2.http.GET;
import retrofit2.http.JSONEncoded;
import retrofit2.http.JSONField;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit interface for membership-card endpoints. With the RxJava adapter, a request is sent
 * only when the returned Observable is subscribed, and again on each further subscription.
 */
public interface BaseMemberCardService {
    @GET("/pay/memberCardSummary")
    Observable<MemberCardInfo> LoadMemberCardSummary(@Query("pf") String pf, @Query("snapshot") int snapshot, @Query("source") String source);

    @GET("/pay/memberCardDetails")
    Observable<MemCardBenefitDetailList> LoadMemCardBenefits(@Query("pf") String pf, @Query("getPredicted") int getPredicted);

    @GET("/pay/memberCardItems")
    Observable<MemberCardList> LoadMemberCardsInfo(@Query("pf") String pf);

    @GET("/pay/memberCardCoupons")
    Observable<MemberCardCouponResult> MemberCardCoupons(@Query("synckey") long syncKey, @Query("productId") String productId);

    @JSONEncoded
    @POST("/pay/buyMemberCard")
    Observable<BooleanResult> BuyMemberCardWithCoupon(@JSONField("productId") String productId, @JSONField("couponId") String couponId, @JSONField("price") int price);

    /**
     * This is a GET with a cmd parameter, so the operation on the packet is picked by the cmd
     * value, not by the path.
     */
    @GET("/pay/memberCardCouponPacket")
    Observable<BooleanResult> couponPacketOperate(@Query("packetId") String packetId, @Query("cmd") String cmd);

    /**
     * The account's group buys (collages) of member cards: redDot 0 asks for the open ones, 1 for
     * those whose state the red dots of the consume history follow.
     */
    // Path follows the neighbours' /pay/ naming because the code names none.
    @GET("/pay/collageInfos")
    Observable<MemberCardList> LoadCollageInfos(@Query("pf") String pf, @Query("redDot") int redDot);

    // Path follows the neighbours' /pay/ naming because the code names none.
    @GET("/pay/collageDetail")
    Observable<CollageCardResult> CollageDetail(@Query("collageId") String collageId);

    /**
     * Opens a group buy of the card (empty collageId) or joins the given one, paid from the
     * balance. Both prices are sent so that a stale one is refused.
     */
    // Path follows the neighbours' /pay/ naming because the code names none.
    @JSONEncoded
    @POST("/pay/buyCollageCard")
    Observable<CollageCardResult> BuyCollageCard(@JSONField("productId") String productId, @JSONField("collagePrice") int collagePrice, @JSONField("price") int price, @JSONField("collageId") String collageId);
}
