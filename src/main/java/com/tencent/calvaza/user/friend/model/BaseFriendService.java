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

    /**
     * The users this account has lately been in touch with: maxIdx is where the page starts and
     * count how many come.
     */
    // The path follows the neighbours' naming (/friend/...): the code names none.
    @GET("/friend/recommend")
    Observable<SimpleUserList> recommendFriend(@Query("maxIdx") int maxIdx, @Query("count") int count);

    /**
     * The friends' reading ranking since synckey (0: all of it), from maxIdx on.
     */
    // The path follows the neighbours' naming (/friend/...): the code names none.
    @GET("/friend/ranking")
    Observable<FriendsRankList> FriendsRank(@Query("synckey") long synckey, @Query("maxIdx") int maxIdx);
}
