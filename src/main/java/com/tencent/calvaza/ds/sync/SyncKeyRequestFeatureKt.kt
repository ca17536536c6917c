/*
 * Builds an installer that adds a State-phase request step. The step skips non-GET requests and
 * drops the clear-data header whenever SyncKeyService reads a key other than 0 from the URL.
 */
@file:JvmName("SyncKeyRequestFeatureKt")

package com.tencent.calvaza.ds.sync

import com.tencent.calvaza.ds.logger
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath

const val INTERCEPTOR_SYNC_KEY = "SyncKeyRequestFeature"
fun SyncKeyRequestFeature(): (HttpClient) -> Unit = { client ->
    client.requestPipeline.intercept(HttpRequestPipeline.State) {
        if (context.method != HttpMethod.Get) {
            logger.warn(INTERCEPTOR_SYNC_KEY, "install: not get method ignored, ${context.url.encodedPath} ${context.method}")
            return@intercept
        }
        val syncKey = with(SyncKeyService) { context.url.syncKey() }
        // On GET requests the header therefore survives only when the URL's key reads as 0.
        if (syncKey != 0L) {
            // 已有 sync key 时移除 hear-clear-sync-data
            context.headers.remove("hear-clear-sync-data")
        }
    }
}
