/*
 * Retrofit endpoints for the dictionary backend. query posts the word as a JSON body field, and
 * list sends synckey as a query parameter. Both return Rx Observables.
 */
package com.tencent.calvaza.dictionary

import com.tencent.calvaza.dictionary.net.DictionaryList
import com.tencent.calvaza.dictionary.net.DictionaryQueryResult
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface BaseDictionaryService {

    @POST("/dict/query")
    @JSONEncoded
    fun query(
            @JSONField("word") word: String
    ): Observable<DictionaryQueryResult>

    @GET("/dictionary")
    fun list(@Query("synckey") synckey: Long): Observable<DictionaryList>
}
