/*
 * Builds the listen report POST by hand. The items are wrapped with deviceId in
 * ListenReportItemList and encoded with defaultJson. The result is placed in an HttpRequestBuilder
 * and executed as an HttpStatement whose body is decoded as BooleanResponse.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.deviceId
import com.tencent.calvaza.ds.coroutines.getClient
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.remote.BooleanResponse
import com.tencent.calvaza.ds.remote.checkNetworkConnected
import com.tencent.calvaza.ds.remote.getRequestContent
import com.tencent.calvaza.ds.remote.url

import io.ktor.client.plugins.expectSuccess
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpStatement
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.serializer

/**
 * Same request as AlbumRemoteService.reportListen (the member wins when both apply).
 */
suspend fun AlbumRemoteService.reportListen(
        items: List<ListenReportItem>,
    ): BooleanResponse = coroutineScope {
        // Uses a literal host and path instead of the object's SERVICE_HOST and PATH_REPORT_LISTEN
        // constants.
        val url = "service.placeholder.com".url("/album/listenreport")
        val list = ListenReportItemList(items, deviceId)
        checkNetworkConnected()
        val defaultJson = KotlinxSerializer.defaultJson
        // The serializer is taken from defaultJson's own serializersModule, so the lookup uses
        // that Json instance's module.
        val content = defaultJson.encodeToString(
            defaultJson.serializersModule.serializer<ListenReportItemList>(),
            list,
        )
        // coroutineScope keeps the caller's dispatcher, so unlike the member function this request
        // does not switch to dispatcher.io.
        val client = getClient(coroutineContext)
        val builder = HttpRequestBuilder().apply {
            this.url.takeFrom(url)
            expectSuccess = false
            // An absent request content is sent as an empty body
            setBody(getRequestContent(content) ?: EmptyContent)
            method = HttpMethod.Post
        }
        HttpStatement(builder, client).execute().body<BooleanResponse>()
    }
