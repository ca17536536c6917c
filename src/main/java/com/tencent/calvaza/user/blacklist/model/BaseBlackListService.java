/*
 * Retrofit endpoints, returned as RxJava Observables, for the account's blacklist: fetch it
 * filtered by a type query, block or unblock a list of vids in one JSON-encoded POST (the unBlack
 * field picks which), and remove followers by vid.
 */
package com.tencent.calvaza.user.blacklist.model;

import com.tencent.calvaza.blacklistservice.domain.BlackList;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.JSONEncoded;
import retrofit2.http.JSONField;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface BaseBlackListService {
    @GET("/friend/blacklist")
    Observable<BlackList> GetBlackList(@Query("type") int type);

    @POST("/friend/globalBlack")
    @JSONEncoded
    Observable<BooleanResult> OptBlackUsers(@JSONField("vid") List<Integer> vids, @JSONField("unBlack") int unBlack);

    @POST("/friend/removeFollowers")
    @JSONEncoded
    Observable<BooleanResult> removeFollowers(@JSONField("vid") List<Integer> vids);
}
