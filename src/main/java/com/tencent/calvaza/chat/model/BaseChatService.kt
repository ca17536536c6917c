/*
 * Declares the server chat endpoints as Retrofit calls that each return an rx Observable. Send and
 * Read post JSON bodies, Delete removes a session on the server, and SessionList fetches the
 * sessions changed since a sync key. ChatService extends this interface and calls each of the
 * four.
 */
package com.tencent.calvaza.chat.model

import com.tencent.calvaza.chat.domain.SentMessageResult
import com.tencent.calvaza.model.customize.MessageContent
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.intercept.InterceptBy
import com.tencent.calvaza.network.intercept.InterceptField
import com.tencent.calvaza.network.interceptor.BlockInterceptor

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseChatService {
    /**
     * The sid is also tagged for BlockInterceptor under the name Vid. ChatService passes
     * clientTime as the message's clientTime in milliseconds.
     */
    @JSONEncoded
    @POST("/chat/send")
    @InterceptBy(BlockInterceptor::class)
    fun Send(@JSONField(name = "type")           type: Int,
             @InterceptField("Vid") @JSONField(name = "sid") sid: String,
             @JSONField(name = "content") content: MessageContent,
             @JSONField(name = "clientTime") clientTime: Long): Observable<SentMessageResult>;

    @JSONEncoded
    @POST("/chat/delete")
    fun Delete(@JSONField(name = "sid") sid: String): Observable<BooleanResult>

    @JSONEncoded
    @POST("/chat/read")
    fun Read(@JSONField(name = "sid") sid: String,
             @JSONField(name = "latestMsgId") lastestMsgId: String): Observable<BooleanResult>;

    @GET("/chat/sessionlist")
    fun SessionList(@Query("synckey")synckey: Long): Observable<SessionList>;
}
