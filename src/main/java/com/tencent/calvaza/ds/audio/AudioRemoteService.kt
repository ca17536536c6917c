/*
 * Fetches audio play info and last-listen records with HTTPS GET requests. Each call moves to the
 * IO dispatcher, builds the URL with its query parameters, checks connectivity, gets a client for
 * the current coroutine context, then runs the request and decodes the body into a response type.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.coroutines.getClient
import com.tencent.calvaza.ds.dispatcher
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
import kotlinx.coroutines.withContext

object AudioRemoteService {

    private const val URL_GET_AUDIO = "getplayinfo"
    private const val URL_GET_LAST_LISTEN = "/get/lastlisten"

    /**
     * Returns the decoded GetAudioUrlResp, with trackId, type and quality sent as query
     * parameters.
     */
    suspend fun getUrl(trackId: String, type: Int, quality: Int) = withContext(dispatcher.io) {
        val requestUrl = URLBuilder(URLProtocol.HTTPS, "service.placeholder.com").apply {
            encodedPath = URL_GET_AUDIO
            addParam("trackId", trackId)
            addParam("type", type)
            addParam("quality", quality)
        }.build()
        checkNetworkConnected()
        val client = getClient(coroutineContext)
        HttpStatement(HttpRequestBuilder().apply {
            url.takeFrom(requestUrl)
            // With expectSuccess off, Ktor does not throw on non-2xx statuses, so the body is
            // decoded whatever the status code.
            expectSuccess = false
            method = HttpMethod.Get
        }, client).execute().call.body<GetAudioUrlResp>()
    }

    suspend fun getLastListen(status: LastListenPlayerStatus?) = withContext(dispatcher.io) {
        val requestUrl = URLBuilder(URLProtocol.HTTPS, "service.placeholder.com").apply {
            encodedPath = URL_GET_LAST_LISTEN
            // The playerStatus parameter is left out entirely when status is null rather than sent
            // empty.
            status?.let { addParam("playerStatus", it) }
        }.build()
        checkNetworkConnected()
        val client = getClient(coroutineContext)
        HttpStatement(HttpRequestBuilder().apply {
            url.takeFrom(requestUrl)
            expectSuccess = false
            method = HttpMethod.Get
        }, client).execute().call.body<LastListenResp>()
    }
}
