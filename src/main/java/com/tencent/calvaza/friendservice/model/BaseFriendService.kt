/*
 * Declares the Retrofit endpoint GET /friend/invite, sending bookId and type as query parameters
 * and emitting a SuggestedUserList.
 */
package com.tencent.calvaza.friendservice.model

import com.tencent.calvaza.friendservice.domain.SuggestedUserList

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseFriendService {
    @GET("/friend/invite")
    fun SuggestedFriends(@Query("bookId") bookId:String, @Query("type") type:String) : Observable<SuggestedUserList>
}
