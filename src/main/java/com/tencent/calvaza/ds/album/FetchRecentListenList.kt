/*
 * Fetches the recent listen list with one GET request, limited by a count. A flag can ask for only
 * the sync key. The network check comes after the URL is built, and the client comes from the
 * calling coroutine's context.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.coroutines.getClient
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

private suspend fun fetchRecentListenList(
    count: Int,
    onlySyncKey: Boolean
): AlbumRecentListenResp {
    val url = URLBuilder(
        protocol = URLProtocol.HTTPS,
        host = "service.placeholder.com"
    ).apply {
        encodedPath = "/album/recentlisten"
        // count is sent as given, with no bounds check here, so zero or negative values reach the
        // server unchanged.
        addParam("count", count)
        // The onlySynckey parameter is sent as 1 only when the flag is true; when it is false the
        // parameter is left out, not sent as 0.
        if (onlySyncKey) {
            addParam("onlySynckey", 1)
        }
    }.build()
    checkNetworkConnected()
    val client = getClient(coroutineContext)
    val statement = HttpStatement(HttpRequestBuilder().apply {
        this.url.takeFrom(url)
        // Error statuses do not throw, so the body is decoded as AlbumRecentListenResp for any
        // status.
        expectSuccess = false
        method = HttpMethod.Get
    }, client)
    return statement.execute().call.body()
}
