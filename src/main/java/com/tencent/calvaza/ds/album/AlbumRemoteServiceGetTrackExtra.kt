/*
 * Sends a track-extra request to the remote service as a JSON POST and decodes the reply into
 * TrackExtraResp, using the HTTP client carried by the calling coroutine's context.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.coroutines.client
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.remote.checkNetworkConnected
import com.tencent.calvaza.ds.remote.getRequestContent
import com.tencent.calvaza.ds.remote.url
import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.utils.EmptyContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.serialization.encodeToString

// POST /track/extra with the request serialized as JSON
internal suspend fun CoroutineScope.getTrackExtra(req: TrackExtraReq): TrackExtraResp {
    val url = "service.placeholder.example".url("/track/extra")
    checkNetworkConnected()
    val json = KotlinxSerializer.defaultJson.encodeToString(req)
    return currentCoroutineContext().client.post(url) {
        // With expectSuccess off, Ktor does not throw on non-2xx status codes, so an error reply
        // still reaches body() and is decoded as TrackExtraResp.
        expectSuccess = false
        setBody(getRequestContent(json) ?: EmptyContent)
    }.body()
}
