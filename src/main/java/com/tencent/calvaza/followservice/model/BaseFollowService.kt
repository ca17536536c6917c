/*
 * Declares the follow feature's HTTP endpoints: following and unfollowing, the applying, follower,
 * following and WeChat friend lists, subscribing, hiding one's status, agreeing to a follow
 * request and the WeChat auth scope. Each call returns an rx Observable of the parsed reply. The
 * JSONEncoded POST calls build a JSON body from their JSONField parameters, and the GET calls send
 * plain query parameters. The list calls take a synckey from the caller, and most also take a
 * syncver.
 */
package com.tencent.calvaza.followservice.model

import com.tencent.calvaza.followservice.domain.FollowResult
import com.tencent.calvaza.followservice.domain.WechatAuthStatus
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.intercept.InterceptBy
import com.tencent.calvaza.network.intercept.InterceptField
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.user.model.UserFollowList
import com.tencent.calvaza.user.model.UserList
import com.tencent.calvaza.user.model.WeChatUserList
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface BaseFollowService {
    /**
     * Targets a single user. Besides its JSON field, vid is marked as the "Vid" InterceptField for
     * the BlockInterceptor named in InterceptBy.
     */
    @JSONEncoded
    @POST("/friend/follow")
    @InterceptBy(BlockInterceptor::class)
    fun Follow(@[JSONField("vid") InterceptField("Vid")] vid:Int,
               @JSONField("isUnfollow") isUnfollow: Int,
               @JSONField("isBlack") isBlacklist: Int):Observable<FollowResult>

    /**
     * This overload posts to the same path but sends a list under "vids". It has no isBlack field
     * and no interceptor.
     */
    @JSONEncoded
    @POST("/friend/follow")
    fun Follow(@[JSONField("vids")] vid:List<Int>,
               @JSONField("isUnfollow") isUnfollow: Int):Observable<FollowResult>

    @GET("/friend/applylist")
    fun ApplyingFollowUsers(@Query("synckey") synckey:Long):Observable<UserFollowList>

    @GET("/friend/follower")
    fun FollowedUser(@Query("synckey") synckey:Long,
                     @Query("syncver") syncver:Long):Observable<UserList>

    @GET("/friend/following")
    fun FollowingUser(@Query("synckey") synckey:Long,
                      @Query("syncver") syncver: Long):Observable<UserList>

    /**
     * detailInfo and forceSync go out as Int query values, not booleans.
     */
    @GET("/friend/wechat")
    fun WechatFriend(@Query("synckey") synckey:Long,
                     @Query("syncver") syncver:Long,
                     @Query("detailInfo") detailInfo:Int,
                     @Query("force") forceSync: Int):Observable<WeChatUserList>

    @JSONEncoded
    @POST("/friend/subscribe")
    fun SubscribeUser(@JSONField("vid") vid:List<Int>,
                      @JSONField("unsubscribe") unsubscribe: Int):Observable<BooleanResult>

    @JSONEncoded
    @POST("/friend/hideMe")
    fun hideMyStatus(@JSONField("vid") vid:List<Int>,
                     @JSONField("unhideMe") unhideMe: Int):Observable<BooleanResult>

    /**
     * The body names the user "applyVid". cmd is sent as a raw Int.
     */
    @JSONEncoded
    @POST("/friend/agreeFollow")
    fun agreeFollow(@JSONField("applyVid") vid:Int,
                    @JSONField("cmd") cmd: Int):Observable<BooleanResult>

    /**
     * Unlike the other calls, vid is a String here.
     */
    @GET("/wx/scope")
    fun WechatAuthScope(@Query("vid") vid: String,
                        @Query("refresh") refresh:Int):Observable<WechatAuthStatus>
}
