/*
 * Fetches track details with a GET that passes trackId as a query parameter, and decodes the reply
 * into GetTrackInfoResp through the client found in the caller's coroutine context.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.coroutines.client
import com.tencent.calvaza.ds.remote.addParam
import com.tencent.calvaza.ds.remote.checkNetworkConnected
import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.get
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.encodedPath
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext

// GET /track/info?trackId=...
internal suspend fun CoroutineScope.getTrackInfo(trackId: String): GetTrackInfoResp {
    val builder = URLBuilder(URLProtocol.HTTPS, "service.placeholder.example")
    builder.encodedPath = "/track/info"
    builder.addParam("trackId", trackId)
    val url = builder.build()
    checkNetworkConnected()
    return currentCoroutineContext().client.get(url) {
        // Non-2xx responses are not raised as exceptions here; their body is decoded as if the
        // call had succeeded.
        expectSuccess = false
    }.body()
}
