/*
 * Declares a Retrofit interface whose methods return RxJava 1 Observables for the follow features:
 * following and unfollowing, subscribing, hiding one's status, answering follow applications, the
 * WeChat auth scope, and the follower, following, recommended and WeChat friend lists. Every POST
 * is JSONEncoded, so each JSONField parameter becomes a key of one JSON body, while GET values go
 * out as query parameters. With Retrofit's Rx adapter, a request is sent only when the returned
 * Observable is subscribed.
 */
package com.tencent.calvaza.user.follow.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.intercept.InterceptBy
import com.tencent.calvaza.network.intercept.InterceptField
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.user.model.UserFollowList
import com.tencent.calvaza.user.model.RecommendUserList
import com.tencent.calvaza.user.model.UserList
import com.tencent.calvaza.user.model.WeChatUserList
import com.tencent.calvaza.user.model.WechatAuthStatus
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

@Suppress("ClassName")
interface BaseFollowService {


    /**
     * Only this single-user overload goes through BlockInterceptor, which gets the vid under the
     * field name Vid. The batch overload below posts to the same path with a vids list and no
     * isBlack, and is not intercepted.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/friend/follow")
    fun Follow(@InterceptField("Vid")@JSONField("vid") vid: Int,
               @JSONField("isUnfollow")isUnfollow: Int,
               @JSONField("isBlack")isBlack: Int
    ): Observable<FollowResult>

    /**
     * 批量关注关注用户
     */
    @JSONEncoded
    @POST("/friend/follow")
    fun Follow(@JSONField("vids")vids: List<Int>,
               @JSONField("isUnfollow")isUnfollow: Int
    ): Observable<FollowResult>

    /**
     * FollowedUser reads /friend/follower and FollowingUser reads /friend/following. Both take the
     * same synckey/syncver pair of longs.
     */
    // Path worked out from the name (no file shows it).
    @GET("/friend/recommend")
    fun RecommendUsers(): Observable<RecommendUserList>

    /**
     * The caller supplies synckey and syncver as query values on every request, and this interface
     * keeps no sync state of its own.
     */
    @GET("/friend/follower")
    fun FollowedUser(@Query("synckey")synckey: Long,
                     @Query("syncver")syncver: Long
    ): Observable<UserList>

    @GET("/friend/following")
    fun FollowingUser(@Query("synckey")synckey: Long,
                      @Query("syncver")syncver: Long
    ): Observable<UserList>

    /**
     * 订阅用户
     *
     * @param vids 用户vids
     * @param unsubscribe 是否是取消订阅。0表示订阅，1表示取消订阅
     */
    @JSONEncoded
    @POST("/friend/subscribe")
    fun SubscribeUser(@JSONField("vid")vids: List<Int>,
                      @JSONField("unsubscribe")unsubscribe: Int
    ): Observable<BooleanResult>

    /**
     * 获取批量申请中的用户
     */
    @GET("/friend/applylist")
    fun ApplyingFollowUsers(@Query("synckey")synckey: Long): Observable<UserFollowList>

    /**
     *
     * 同意或者拒绝申请
     * cmd 。 1表示同意 2表示拒绝
     *
     */
    @JSONEncoded
    @POST("/friend/agreeFollow")
    fun agreeFollow(@JSONField("applyVid")applyVid: Int,
                    @JSONField("cmd")cmd: Int): Observable<BooleanResult>

    /**
     * detailInfo and force are sent as plain int query values next to the sync pair.
     */
    @GET("/friend/wechat")
    fun WechatFriend(@Query("synckey")synckey: Long,
                     @Query("syncver")syncver: Long,
                    @Query("detailInfo")detailInfo: Int,
                    @Query("force")force: Int): Observable<WeChatUserList>

    /**
     * 隐藏我的读书状态
     */
    @JSONEncoded
    @POST("/friend/hideMe")
    fun hideMyStatus(@JSONField("vid")vids: List<Int>,
                     @JSONField("unhideMe")unhideMe: Int): Observable<BooleanResult>

    /**
     * 微信好友授权状态查询接口
     *
     *
     * HTTP Method	GET
     * URL	/wx/scope
     */
    @GET("/wx/scope")
    fun WechatAuthScope(@Query("vid")vid: String,
                        @Query("refresh")refresh: Int): Observable<WechatAuthStatus>
}
