/*
 * Retrofit interface with two GET endpoints that return RxJava Observables: one fetches a user by
 * vid, the other syncs that user's lecture-book list from a synckey.
 */
package com.tencent.calvaza.user.model;

import com.tencent.calvaza.model.domain.User;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface BaseUserService {

    @GET("/user")
    Observable<User> getUser(@Query("userVid") String userVid);

    @GET("/user/lectureBooks")
    Observable<UserBookLectureList> SyncUserBookLectureList(@Query("userVid") String userVid, @Query("synckey") long synckey);


}
