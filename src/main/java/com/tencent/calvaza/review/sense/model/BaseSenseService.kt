package com.tencent.calvaza.review.sense.model

import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

/**
 * Network part of SenseService: the hot topics list (SenseList, sent under "hotTopics") of one
 * name, synced from synckey.
 */
interface BaseSenseService {
    @GET("/review/hottopics")
    fun GetSenseList(@Query("synckey") synckey: Long, @Query("type") type: Int,
                     @Query("name") name: String): Observable<SenseList>
}
