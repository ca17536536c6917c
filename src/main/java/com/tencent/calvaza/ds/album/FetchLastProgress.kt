/*
 * Fetches the last track progress for an album with one GET request. The query holds the album id
 * and the value from getDeviceId. The URL is built before the network check, and the client comes
 * from the caller's coroutine context.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.coroutines.getClient
import com.tencent.calvaza.ds.getDeviceId
import com.tencent.calvaza.ds.remote.addParam
import com.tencent.calvaza.ds.remote.checkNetworkConnected
import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.encodedPath
import io.ktor.http.takeFrom
import kotlin.coroutines.coroutineContext

private suspend fun fetchLastProgress(albumId: String): AlbumLastTrackProgress {
    val url = URLBuilder(
        protocol = URLProtocol.HTTPS,
        host = "service.placeholder.com"
    ).apply {
        encodedPath = "/track/lastprogress"
        addParam("albumId", albumId)
        // The device id is read anew on every call, not cached here.
        addParam("deviceId", getDeviceId())
    }.build()
    checkNetworkConnected()
    val client = getClient(coroutineContext)
    val statement = HttpStatement(HttpRequestBuilder().apply {
        this.url.takeFrom(url)
        // Error statuses raise no exception, so any response body is decoded as
        // AlbumLastTrackProgress.
        expectSuccess = false
        method = HttpMethod.Get
    }, client)
    return statement.execute().call.body()
}
