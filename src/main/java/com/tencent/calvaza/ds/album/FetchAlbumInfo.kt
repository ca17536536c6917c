/*
 * Fetches album information for one book and author with a single GET request. The URL is built
 * first, then connectivity is checked, and only then is the HTTP client taken from the calling
 * coroutine's context.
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

private suspend fun fetchAlbumInfo(bookId: String, authorVid: String): GetAlbumInfoResp {
    val url = URLBuilder(
        protocol = URLProtocol.HTTPS,
        host = "service.placeholder.com"
    ).apply {
        encodedPath = "/album/info"
        addParam("bookId", bookId)
        addParam("authorVid", authorVid)
    }.build()
    checkNetworkConnected()
    val client = getClient(coroutineContext)
    val statement = HttpStatement(HttpRequestBuilder().apply {
        this.url.takeFrom(url)
        // Error statuses raise no exception here, so the body of a failed response is still
        // decoded as GetAlbumInfoResp.
        expectSuccess = false
        method = HttpMethod.Get
    }, client)
    // The result type is inferred from the return type, so the body is decoded straight into
    // GetAlbumInfoResp.
    return statement.execute().call.body()
}
