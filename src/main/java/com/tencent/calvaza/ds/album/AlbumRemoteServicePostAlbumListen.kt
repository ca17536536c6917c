/*
 * Reports a listen on one album: the id is wrapped in AlbumIdReq and sent as a JSON POST, and the
 * service's reply is decoded into BooleanResponse.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.coroutines.client
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.remote.BooleanResponse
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

// POST /album/listen with the album id serialized as JSON
internal suspend fun CoroutineScope.postAlbumListen(albumId: String): BooleanResponse {
    val url = "service.placeholder.example".url("/album/listen")
    val req = AlbumIdReq(albumId)
    checkNetworkConnected()
    val json = KotlinxSerializer.defaultJson.encodeToString(req)
    // The client comes from currentCoroutineContext(), which is the context of the suspended
    // caller and not of the receiver scope, so the caller's context decides which client is used.
    return currentCoroutineContext().client.post(url) {
        expectSuccess = false
        setBody(getRequestContent(json) ?: EmptyContent)
    }.body()
}
