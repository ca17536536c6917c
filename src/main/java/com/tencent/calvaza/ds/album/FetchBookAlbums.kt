/*
 * Fetches the albums of a book with one GET request. The query is built from GetBookAlbumsParams,
 * where only bookId is always sent. Connectivity is then checked, and the client is taken from the
 * calling coroutine's context.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.coroutines.getClient
import com.tencent.calvaza.ds.remote.addParam
import com.tencent.calvaza.ds.remote.checkNetworkConnected
import com.tencent.calvaza.ds.utils.asInt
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

private suspend fun fetchBookAlbums(req: GetBookAlbumsParams): GetBookAlbumsResp {
    val url = URLBuilder(
        protocol = URLProtocol.HTTPS,
        host = "service.placeholder.com"
    ).apply {
        encodedPath = "/book/album"
        addParam("bookId", req.bookId)
        // Each optional field that is null is left out of the query, not sent empty.
        req.authorVid?.let { addParam("authorVid", it) }
        req.reviewId?.let { addParam("reviewId", it) }
        // preload is not added as it is but passed through asInt first.
        req.preload?.let { addParam("preload", it.asInt()) }
    }.build()
    checkNetworkConnected()
    val client = getClient(coroutineContext)
    val statement = HttpStatement(HttpRequestBuilder().apply {
        this.url.takeFrom(url)
        // Error statuses do not throw here, so the response body is decoded as GetBookAlbumsResp
        // whatever the status.
        expectSuccess = false
        method = HttpMethod.Get
    }, client)
    return statement.execute().call.body()
}
