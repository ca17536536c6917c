/*
 * Asks the service for the update times of a set of albums: the ids are wrapped in AlbumsReq,
 * serialized to JSON and POSTed, and the reply is decoded into AlbumUpdateTimeResp.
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

// POST /album/updatetime with the album ids serialized as JSON
internal suspend fun CoroutineScope.getUpdateTime(albumIds: Set<String>): AlbumUpdateTimeResp {
    val url = "service.placeholder.example".url("/album/updatetime")
    // Because albumIds is a Set, each id appears only once in the request; an empty set still
    // sends a request.
    val req = AlbumsReq(albumIds)
    checkNetworkConnected()
    val json = KotlinxSerializer.defaultJson.encodeToString(req)
    return currentCoroutineContext().client.post(url) {
        expectSuccess = false
        // If getRequestContent yields null, the POST goes out with no body.
        setBody(getRequestContent(json) ?: EmptyContent)
    }.body()
}
