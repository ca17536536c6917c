/*
 * Bridges Ktor's client to OkHttp 3. execute turns the request data into an OkHttp Request,
 * enqueues it on a client built once per engine, and suspends until OkHttp's callback answers.
 * From then on the call context's Job owns the call and the response, and its completion cancels
 * and closes them. Request bodies and the response body pass through channels filled by writer
 * coroutines, so neither is held in memory whole.
 */
package com.tencent.calvaza.ds.remote.engine

import io.ktor.client.call.UnsupportedContentTypeException
import io.ktor.client.engine.HttpClientEngineBase
import io.ktor.client.engine.callContext
import io.ktor.client.engine.mergeHeaders
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import io.ktor.util.InternalAPI
import io.ktor.util.date.GMTDate
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.writer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Ktor client engine over OkHttp 3: each [HttpRequestData] becomes an OkHttp [Request] sent on the
 * configured client, and the OkHttp [Response] comes back as [HttpResponseData] whose body is a
 * [ByteReadChannel] read lazily from the response stream.
 */
@OptIn(InternalAPI::class)
public class OkHttpEngine(override val config: OkHttpConfig) : HttpClientEngineBase("ktor-okhttp") {

    /**
     * The engine's coroutines run on the IO pool, since the response copy below reads a blocking
     * stream.
     */
    override val dispatcher: kotlinx.coroutines.CoroutineDispatcher
        get() = Dispatchers.IO

    /**
     * Built on first use and then kept. With nothing configured, a default client is made.
     * Otherwise the preconfigured client's builder is the base, the proxy is set first and the
     * config blocks run after it, so a block can override the proxy.
     */
    private val client: OkHttpClient by lazy {
        val base = config.preconfigured
        if (base == null && config.configBlocks.isEmpty() && config.proxy == null) {
            OkHttpClient()
        } else {
            val builder = base?.newBuilder() ?: OkHttpClient.Builder()
            config.proxy?.let { builder.proxy(it) }
            config.configBlocks.forEach { it(builder) }
            builder.build()
        }
    }

    override suspend fun execute(data: HttpRequestData): HttpResponseData {
        val callContext = callContext()
        val request = buildRequest(data, callContext)
        val requestTime = GMTDate()
        val call = client.newCall(request)
        // Suspends until OkHttp's callback gives a response or an IOException; a non-2xx status
        // still returns normally.
        val response = call.await()

        // When the call's context ends (done, failed or cancelled) the call and its stream go too.
        callContext[Job]?.invokeOnCompletion {
            // Runs when the call context's Job finishes, however it ends; cancel and close release
            // the connection.
            call.cancel()
            response.close()
        }

        return HttpResponseData(
            statusCode = HttpStatusCode(response.code(), response.message() ?: ""),
            requestTime = requestTime,
            headers = response.toKtorHeaders(),
            version = response.protocol().toHttpProtocolVersion(),
            body = response.bodyChannel(callContext),
            callContext = callContext
        )
    }

    private fun buildRequest(data: HttpRequestData, callContext: CoroutineContext): Request {
        val builder = Request.Builder().url(data.url.toString())
        // mergeHeaders adds the body's content headers, such as Content-Type, to the request's own
        // headers.
        mergeHeaders(data.headers, data.body) { key, value ->
            // OkHttp sets the length itself from the body.
            if (!key.equals("Content-Length", ignoreCase = true)) {
                builder.addHeader(key, value)
            }
        }
        val method = data.method.value
        // GET and HEAD permit no body, so any body given with them is dropped.
        val body = if (okhttp3.internal.http.HttpMethod.permitsRequestBody(method)) {
            data.body.toRequestBody(callContext)
        } else {
            null
        }
        // OkHttp rejects methods such as POST, PUT or PATCH without a body, so a POST with
        // NoContent gets an empty zero-byte body.
        val finalBody = if (body == null && okhttp3.internal.http.HttpMethod.requiresRequestBody(method)) {
            RequestBody.create(null, ByteArray(0))
        } else {
            body
        }
        builder.method(method, finalBody)
        return builder.build()
    }

    private fun OutgoingContent.toRequestBody(callContext: CoroutineContext): RequestBody? {
        // MediaType.parse gives null for a type it cannot parse, which leaves the body untyped.
        val mediaType = contentType?.toString()?.let { MediaType.parse(it) }
        return when (this) {
            is OutgoingContent.ByteArrayContent -> RequestBody.create(mediaType, bytes())
            is OutgoingContent.ReadChannelContent -> StreamRequestBody(contentLength) { readFrom() }
            is OutgoingContent.WriteChannelContent -> StreamRequestBody(contentLength) {
                // The body comes from a writer coroutine in the call's context, which runs writeTo
                // and hands its channel to the stream body.
                GlobalScope.writer(callContext) { writeTo(channel) }.channel
            }
            is OutgoingContent.NoContent -> null
            else -> throw UnsupportedContentTypeException(this)
        }
    }

    /**
     * Cancelling the waiting coroutine cancels the OkHttp call.
     */
    private suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { cancel() }
        enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // A response that arrives after cancellation is closed at once, so its connection
                // is not held.
                if (cont.isActive) cont.resume(response) else response.close()
            }

            override fun onFailure(call: Call, e: IOException) {
                // A failure after cancellation is ignored because the coroutine has already ended.
                if (cont.isActive) cont.resumeWithException(e)
            }
        })
    }

    private fun Response.bodyChannel(callContext: CoroutineContext): ByteReadChannel {
        val body = body() ?: return ByteReadChannel.Empty
        // The copy runs in the call's context, so ending the call stops it; use closes the source
        // at the end of the stream or on error.
        return CoroutineScope(callContext).writer(Dispatchers.IO) {
            body.source().use { source ->
                val buffer = ByteArray(8192)
                while (true) {
                    // Reads up to 8192 bytes at a time; -1 marks the end of the stream.
                    val read = withContext(Dispatchers.IO) { source.read(buffer) }
                    if (read < 0) break
                    if (read > 0) channel.writeFully(buffer, 0, read)
                }
            }
        }.channel
    }

    private fun Response.toKtorHeaders(): Headers {
        val builder = HeadersBuilder()
        // toMultimap keeps repeated headers, so every value of a name is appended.
        headers().toMultimap().forEach { (name, values) -> builder.appendAll(name, values) }
        return builder.build()
    }

    private fun Protocol.toHttpProtocolVersion(): HttpProtocolVersion = when (this) {
        Protocol.HTTP_1_0 -> HttpProtocolVersion.HTTP_1_0
        Protocol.HTTP_1_1 -> HttpProtocolVersion.HTTP_1_1
        Protocol.HTTP_2, Protocol.H2_PRIOR_KNOWLEDGE -> HttpProtocolVersion.HTTP_2_0
        Protocol.SPDY_3 -> HttpProtocolVersion.SPDY_3
        Protocol.QUIC -> HttpProtocolVersion.QUIC
    }
}
