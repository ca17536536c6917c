/*
 * Tags each outgoing request with an id from a process-wide counter. The id is sent as a header
 * and also stored in the request attributes. A request carrying the opt-out header gets no id, and
 * that header is stripped before sending.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.logger
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.http.encodedPath
import kotlinx.atomicfu.AtomicLong
import kotlinx.atomicfu.atomic

const val ID_HEADER_KEY = "wehear-request-id"
const val NO_ID_HEADER_KEY = "wehear-no-request-id"
const val INTERCEPTOR_ID_KEY = "RequestIdFeature"
/**
 * This counter is shared by every client that installs the feature, and being atomic, concurrent
 * requests get distinct ids, starting from 0.
 */
val ID_REF: AtomicLong = atomic(0L)

fun RequestIdFeature(debug: Boolean): HttpClient.() -> Unit = {
    requestPipeline.intercept(HttpRequestPipeline.Before) {
        // If the header contains a no id header, skip id.
        if (context.headers.contains(NO_ID_HEADER_KEY)) {
            logger.debug(
                INTERCEPTOR_ID_KEY,
                "install: url=${context.url.encodedPath} with no id header"
            )
            // The opt-out header is only an internal marker, so it is removed before the request
            // goes out.
            context.headers.remove(NO_ID_HEADER_KEY)
            return@intercept
        }
        val id = ID_REF.getAndIncrement()
        if (debug) {
            logger.debug(
                INTERCEPTOR_ID_KEY,
                "install: url=${context.url.encodedPath} add id=$id"
            )
        }
        context.headers[ID_HEADER_KEY] = id.toString()
        context.attributes.put(requestIdAttributeKey, id)
    }
}
