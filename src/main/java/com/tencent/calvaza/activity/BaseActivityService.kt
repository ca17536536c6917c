package com.tencent.calvaza.activity

import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

/**
 * Network part of ActivityService: looks up the activity page that a clipboard key (cdkey) opens.
 */
interface BaseActivityService {
    @GET("/activity/url")
    fun activityUrl(@Query("cdkey") cdkey: String): Observable<ActivityUrl>
}
