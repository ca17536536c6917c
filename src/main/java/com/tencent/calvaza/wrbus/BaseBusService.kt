/*
 * Declares the three bus calls: fetch the report config, post a batch payload and post a single
 * string.
 */
package com.tencent.calvaza.wrbus

import retrofit2.http.Body
import retrofit2.http.Field

interface BaseBusService {
    suspend fun config(): BusConfig

    suspend fun sendBatch(@Body bytes: ByteArray): BusResponse

    suspend fun sendSingle(@Field("content") bytes: String): BusResponse
}
