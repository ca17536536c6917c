/*
 * Retrofit interface whose single call fetches a friend's shelf as an Observable of FriendShelf.
 */
package com.tencent.calvaza.profile.model

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseFriendShelfService {
    @GET("/shelf/friendCommon")
    fun FriendShelf(@Query("userVid") userVid: String, @Query("minCount") minCount: Int, @Query("synckey") synckey: Long): Observable<FriendShelf>
}
