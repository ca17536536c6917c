package com.tencent.calvaza.user.friend.model;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface BaseFriendService {
    /**
     * Both parameters go out as query strings.
     */
    @GET("/friend/invite")
    Observable<SuggestedUserList> SuggestedFriends(@Query("bookId") String bookId, @Query("type") String type);

    /**
     * The friends this account has invited (each with its user and days since last login); the
     * list comes under the "invite" key that InviteUserList reads.
     */
    @GET("/friend/invite")
    Observable<InviteUserList> InviteUsers();
}
