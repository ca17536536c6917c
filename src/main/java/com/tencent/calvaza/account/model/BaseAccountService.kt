/*
 * Declares the account HTTP API as a Retrofit interface: each method maps to a path and returns an
 * RxJava Observable of the parsed reply. Four methods share POST /updateConfig and differ only in
 * the JSON fields they send, and each of them includes deviceId. Two methods share POST
 * /user/signature, for profile text and for avatar reset. Two share GET /user/profile: one takes a
 * userVid and is typed as UserInfo, the other takes no userVid and is typed as InviteInfo. Every
 * POST here is JSON-encoded, and each @JSONField string gives that argument's body key.
 */
package com.tencent.calvaza.account.model

import com.tencent.calvaza.account.domain.Configure
import com.tencent.calvaza.account.domain.InviteInfo
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig
import com.tencent.calvaza.network.intercept.InterceptBy
import com.tencent.calvaza.network.intercept.InterceptField
import com.tencent.calvaza.network.interceptor.BlockInterceptor

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseAccountService {

    /**
     * Sends a whole AccountSets as the "accountsets" field together with the device id. The reply
     * is parsed as UpdateConfig, the same type as the other three /updateConfig calls.
     */
    @POST("/updateConfig")
    @JSONEncoded
    fun updateConfig(@JSONField("accountsets") accountSets: AccountSets
            , @JSONField("deviceId") d: String): Observable<UpdateConfig>

    /**
     * Same endpoint as updateConfig, but it sends only the token to drop, under "disDeviceToken",
     * plus the bundle id and device id. BindRomPushToken differs only in using the "deviceToken"
     * key, so choosing between the two methods changes just that key.
     */
    @POST("/updateConfig")
    @JSONEncoded
    fun UnBindRomPushToken(@JSONField("disDeviceToken") disToken: String
                           , @JSONField("bundleId") bundleId: String
                           , @JSONField("deviceId") d: String): Observable<UpdateConfig>

    /**
     * Sends a push token under "deviceToken". The argument order and the other keys match
     * UnBindRomPushToken exactly.
     */
    @POST("/updateConfig")
    @JSONEncoded
    fun BindRomPushToken(@JSONField("deviceToken") token: String//手机token
                         , @JSONField("bundleId") bundleId: String
                         , @JSONField("deviceId") d: String): Observable<UpdateConfig>

    /**
     * Takes the hub token as a Long under "disHubToken" and, unlike the two ROM token calls, sends
     * no bundle id.
     */
    @POST("/updateConfig")
    @JSONEncoded
    fun UnbindHubToken(@JSONField("disHubToken") disHubToken: Long
                       , @JSONField("deviceId") d: String): Observable<UpdateConfig>


    /**
     * Reports user accuseVid together with a list of integer type codes sent under the single
     * field "accuseTypes". The reply is only a BooleanResult.
     */
    @POST("/user/accuse")
    @JSONEncoded
    fun accuseUser(@JSONField("accuseVid") accuseVid: Int,
                   @JSONField("accuseTypes") accuseTypes: MutableList<Int>): Observable<BooleanResult>


    /**
     * 更新【关于用户】
     * @param content     个人简介
     * @param vDesc       微信签名
     * @param nick        微信名称
     * @return WxInfoResult
     */
    @POST("/user/signature")
    @JSONEncoded
    fun Signature(@JSONField("content") content: String,
                  @JSONField("vDesc") vDesc: String,
                  @JSONField("nick") nick: String): Observable<WxInfoResult>


    /**
     * 重置微信头像
     * @param clearAvatar     是否重置头像
     * @return WxInfoResult
     */
    @POST("/user/signature")
    @JSONEncoded
    fun resumeWxAvatar(@JSONField("clearAvatar") clearAvatar: Int): Observable<WxInfoResult>


    /**
     * A plain GET that passes synckey as a query parameter, unlike the JSON-encoded POSTs above.
     * The reply is parsed as Configure, and AccountSets keeps a synckey field of the same Long
     * type.
     */
    @GET("/config")
    fun syncConfig(@Query("synckey") synckey: Long): Observable<Configure>

    /**
     * 获取用户信息
     *
     * @param userVid        用户id
     * @return UserInfo
     */
    @InterceptBy(BlockInterceptor::class)
    @GET("/user/profile")
    fun syncUserInfoRemote(@Query("userVid") @InterceptField("Vid") userVid: String,
                           @Query("gender", false) gender: Int = 1,
                           @Query("signature", false) signature: Int = 1,
                           @Query("vDesc", false) vDesc: Int = 1,
                           @Query("location", false) location: Int = 1,
                           @Query("totalReadingTime", false) totalReadingTime: Int = 1,
                           @Query("currentReadingTime", false) readingTime: Int = 1,
                           @Query("finishedBookCount", false) finishedBookCount: Int = 1,
                           @Query("followerCount", false) followerCount: Int = 1,
                           @Query("followingCount", false) followingCount: Int = 1,
                           @Query("buyCount", false) buyCount: Int = 1,
                           @Query("reviewCount", false) reviewCount: Int = 1,
                           @Query("reviewLikedCount", false) reviewLikedCount: Int = 1,
                           @Query("sameFollowing", false) sameFollowing: Int = 1,
                           @Query("reviewCommentedCount", false) reviewCommentedCount: Int = 1,
                           @Query("likeBookCount", false) likeBookCount: Int = 1,
                           @Query("isFollowing", false) isFollowing: Int = 1,
                           @Query("isFollower", false) isFollower: Int = 1,
                           @Query("isBlackMe", false) isBlackMe: Int = 1,
                           @Query("isInBlackList", false) isInBlackList: Int = 1,
                           @Query("bookReviewCount", false) bookReviewCount: Int = 1,
                           @Query("noteBookCount", false) noteBookCount: Int = 1,
                           @Query("exchangedMoney", false) exchangedMoney: Int = 1,
                           @Query("recentReadingBooks", false) recentReadingBooks: Int = 1,
                           @Query("booklistCount", false) booklistCount: Int = 1,
                           @Query("booklistCollectCount", false) booklistCollectCount: Int = 1,
                           @Query("articleBookId", false) articleBookId: Int = 1,
                           @Query("articleCount", false) articleCount: Int = 1,
                           @Query("articleDraftCount", false) articleDraftCount: Int = 1,
                           @Query("articleReadCount", false) articleReadCount: Int = 1,
                           @Query("articleSubscribeCount", false) articleSubscribeCount: Int = 1,
                           @Query("articleWordCount", false) articleWordCount: Int = 1,
                           @Query("audioCount", false) audioCount: Int = 1,
                           @Query("audioListenCount", false) audioListenCount: Int = 1,
                           @Query("audioLikedCount", false) audioLikedCount: Int = 1,
                           @Query("audioCommentedCount", false) audioCommentedCount: Int = 1,
                           @Query("totalLikedCount", false) totalLikedCount: Int = 1,
                           @Query("mpAccount", false) mpAccount: Int = 1,
                           @Query("canExchange", false) canExchange: Int = 1,
                           @Query("isSubscribing", false) isSubscribing: Int = 1,
                           @Query("hideMe", false) hideMe: Int = 1,
                           @Query("wechatFriendCount", false) wechatFriendCount: Int = 1,
                           @Query("wechatFriendSubscribeCount", false) wechatFriendSubscribeCount: Int = 1,
                           @Query("isHide", false) isHide: Int = 1,
                           @Query("readingTeam", false) readingTeam: Int = 1,
                           @Query("readHistory", false) readHistory: Int = 1): Observable<UserInfo>


    /**
     * 获取邀请好友所需的用户信息
     * @return InviteInfo
     */
    @InterceptBy(BlockInterceptor::class)
    @GET("/user/profile")
    fun getInviteInfo(@Query("totalReadingTime") totalReadingTime: Int,
                      @Query("finishedBookCount") finishedBookCount: Int,
                      @Query("exchangedMoney") exchangedMoney: Int,/*可兑换的图币*/
                      @Query("recentReadingBooks") recentReadingBooks: Int,
                      @Query("registTime") registTime: Int,/*注册时间*/
                      @Query("gender") gender: Int
    ): Observable<InviteInfo>

}
