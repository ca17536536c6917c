/*
 * Builds Url values from a host string and sends GET and POST requests through several Ktor
 * clients, decoding each response body into the caller's type. Most helpers first call
 * checkNetworkConnected. They then copy the target Url into the request and turn off
 * expectSuccess, so non-2xx responses still reach body decoding instead of throwing. POST bodies
 * are JSON text, either encoded with KotlinxSerializer.defaultJson or passed in raw. The attribute
 * keys declared here carry a normalization standard, a decode flag and a logging flag along with
 * individual requests.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.coroutines.getClient
import com.tencent.calvaza.ds.coroutines.getSyncClient
import com.tencent.calvaza.ds.downloadClient
import com.tencent.calvaza.ds.globalClient
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.networkChecker
import com.tencent.calvaza.ds.reportClient
import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import io.ktor.http.encodedPath
import io.ktor.http.takeFrom
import io.ktor.util.AttributeKey
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.coroutineContext

/**
 * Holds the JSON standard that addNormalizeStandard attaches for rnGet and rnPost.
 */
val NormalizeAttributeKey: AttributeKey<JsonObject> = AttributeKey("DataSourceNormalizeKey")

val DecodeAfterNormalizeAttributeKey: AttributeKey<Boolean> = AttributeKey("DataSourceDecodeAfterNormalizeKey")

val RequestIdAttributeKey: AttributeKey<Long> = AttributeKey("DataSourceRequestId")

val LogDuringDecodeRespAttributeKey: AttributeKey<Boolean> = AttributeKey("DataSourceLogDuringDecodeResp")

/**
 * Both values are stored only on the request being built, and a second call replaces the earlier
 * values because put overwrites an existing key.
 */
fun HttpRequestBuilder.addNormalizeStandard(standard: JsonObject, decodeAfterNormalize: Boolean) {
    attributes.put(key = NormalizeAttributeKey, value = standard)
    attributes.put(key = DecodeAfterNormalizeAttributeKey, value = decodeAfterNormalize)
}

/**
 * Null values are skipped rather than sent as the text "null". For example, addParam("page", 2)
 * appends page=2, while addParam("page", null) leaves the query unchanged. The builder is returned
 * so calls can be chained.
 */
fun URLBuilder.addParam(key: String, value: Any?): URLBuilder {
    if (value != null) {
        parameters.append(key, value.toString())
    }
    return this
}

/**
 * The receiver string becomes the host, and path is set as an already-encoded path, so it is not
 * escaped again. block runs after the path is set, so it can add parameters or replace the path.
 */
fun String.url(path: String, block: URLBuilder.() -> Unit): Url {
    return URLBuilder(URLProtocol.HTTPS, this).apply {
        encodedPath = path
    }.also {
        block(it)
    }.build()
}

/**
 * Works like url with a block, except the caller chooses the scheme instead of HTTPS.
 */
fun String.urlWitchProtocol(protocol: URLProtocol, path: String, block: URLBuilder.() -> Unit): Url {
    return URLBuilder(protocol, this).apply {
        encodedPath = path
    }.also {
        block(it)
    }.build()
}

/**
 * Produces an HTTPS Url with only the host and encoded path, and no query.
 */
fun String.url(path: String): Url {
    return URLBuilder(URLProtocol.HTTPS, this).apply {
        encodedPath = path
    }.build()
}

/**
 * Goes through reportClient and takes no caller block. The reified T lets body() choose the
 * deserializer at each call site.
 */
suspend inline fun <reified T> Url.reportGet(): T {
    checkNetworkConnected()
    return reportClient.get {
        url.takeFrom(this@reportGet)
        expectSuccess = false
    }.body()
}

suspend inline fun <reified T> Url.get(block: HttpRequestBuilder.() -> Unit = {}): T {
    checkNetworkConnected()
    // The request lambda is labelled @get too, so the target url is named before it.
    val target = this
    // The client is taken from the current coroutine context through getClient, so the caller's
    // context decides which client serves the request.
    return coroutineContext.getClient().get {
        url.takeFrom(target)
        expectSuccess = false
        // block runs last, so it can override the url or expectSuccess set above it.
        block()
    }.body()
}

suspend inline fun <reified T, reified J> Url.downloadPost(
    json: J,
    needLog: Boolean = false
): T {
    checkNetworkConnected()
    // Encoding happens before the request is built, so a serialization failure throws before
    // anything is sent.
    val requestContentStr = KotlinxSerializer.defaultJson.encodeToString(json)
    return downloadClient.post {
        url.takeFrom(this@downloadPost)
        expectSuccess = false
        val requestContent = requestContentStr.requestContent
        if (requestContent == null) {
            setBody(EmptyContent)
        } else {
            setBody(requestContent)
        }
        // needLog defaults to false and is stored on this request only.
        attributes.put(LogDuringDecodeRespAttributeKey, needLog)
    }.body()
}

suspend inline fun <reified T> Url.globalGet(needLog: Boolean = false): T {
    checkNetworkConnected()
    return globalClient.get {
        url.takeFrom(this@globalGet)
        expectSuccess = false
        attributes.put(LogDuringDecodeRespAttributeKey, needLog)
    }.body()
}

suspend inline fun <reified T, reified J> Url.globalPost(
    json: J,
    needLog: Boolean = false
): T {
    checkNetworkConnected()
    // Body handling matches downloadPost, but the request is sent through globalClient.
    val requestContentStr = KotlinxSerializer.defaultJson.encodeToString(json)
    return globalClient.post {
        url.takeFrom(this@globalPost)
        expectSuccess = false
        val requestContent = requestContentStr.requestContent
        if (requestContent == null) {
            setBody(EmptyContent)
        } else {
            setBody(requestContent)
        }
        attributes.put(LogDuringDecodeRespAttributeKey, needLog)
    }.body()
}

suspend inline fun <reified T> Url.syncGet(block: HttpRequestBuilder.() -> Unit = {}): T {
    checkNetworkConnected()
    // Behaves like get, but the client comes from getSyncClient on the coroutine context.
    return coroutineContext.getSyncClient().get {
        url.takeFrom(this@syncGet)
        expectSuccess = false
        block()
    }.body()
}

suspend inline fun <reified T, reified J> Url.post(json: J): T {
    checkNetworkConnected()
    val requestContentStr = KotlinxSerializer.defaultJson.encodeToString(json)
    // The target is named before the lambda for the same label reason as in get.
    val target = this
    return coroutineContext.getClient().post {
        url.takeFrom(target)
        expectSuccess = false
        val requestContent = requestContentStr.requestContent
        if (requestContent == null) {
            setBody(EmptyContent)
        } else {
            setBody(requestContent)
        }
    }.body()
}

/**
 * Wraps the string unchanged as application/json text without checking that it is valid JSON.
 */
val String.requestContent: OutgoingContent
    get() = TextContent(this, ContentType.Application.Json)

/**
 * Throws NetworkError instead of returning a flag, so the calling helper stops before any client
 * is used.
 */
fun checkNetworkConnected() {
    if (!networkChecker.invoke()) {
        throw NetworkError()
    }
}

/**
 * useSync chooses between the sync client and the regular client from the coroutine context. The
 * normalization attributes travel with the request, and the response is decoded as a JsonObject.
 */
suspend fun Url.rnGet(
    standard: JsonObject,
    useSync: Boolean,
    decodeAfterNormalize: Boolean
): JsonObject {
    checkNetworkConnected()
    val client = if (useSync) {
        coroutineContext.getSyncClient()
    } else {
        coroutineContext.getClient()
    }
    return client.get {
        url.takeFrom(this@rnGet)
        expectSuccess = false
        addNormalizeStandard(standard, decodeAfterNormalize)
    }.body()
}

/**
 * bodyStr is sent as-is, without passing through KotlinxSerializer, and the regular client from
 * the coroutine context is always used.
 */
suspend fun Url.rnPost(
    standard: JsonObject,
    decodeAfterNormalize: Boolean,
    bodyStr: String
): JsonObject {
    val client = coroutineContext.getClient()
    return client.post {
        url.takeFrom(this@rnPost)
        expectSuccess = false
        val requestContent = bodyStr.requestContent
        if (requestContent == null) {
            setBody(EmptyContent)
        } else {
            setBody(requestContent)
        }
        addNormalizeStandard(standard, decodeAfterNormalize)
    }.body()
}
