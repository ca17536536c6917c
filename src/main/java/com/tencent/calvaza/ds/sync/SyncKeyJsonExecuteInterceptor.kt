/*
 * Extends the default JSON interceptor with sync-key checks for GET requests that carry a synckey
 * query parameter. decodeFromBody passes serialization failures to handleError. If the body still
 * parses as a bare SyncKey, handleError raises a SyncKeyException in place of the original error.
 * handleResp runs the default handling first, then reads the response's key and rejects keys older
 * than the request's. It then records the key in SyncKeyService and only afterwards reacts to the
 * clear-data header.
 */
package com.tencent.calvaza.ds.sync

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.remote.DefaultJsonExecuteInterceptor
import io.ktor.client.request.HttpRequest
import io.ktor.client.statement.HttpResponseContainer
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.TypeInfo
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

class SyncKeyJsonExecuteInterceptor: DefaultJsonExecuteInterceptor() {

    /**
     * Yields null for non-GET requests and when synckey is absent or not a valid Long; callers
     * treat null as nothing to check.
     */
    private fun getSyncKeyFromRequest(request: HttpRequest): Long? {
        if (request.method != HttpMethod.Get) {
            return null
        }
        return request.url.parameters["synckey"]?.toLongOrNull()
    }

    /**
     * Never returns normally: with no request key the original error is rethrown. Otherwise a body
     * that decodes as a SyncKey, whatever its value, becomes a SyncKeyException with isOldData
     * false.
     */
    private fun handleError(
        serializer: KotlinxSerializer,
        request: HttpRequest,
        error: SerializationException,
        body: String
    ): Nothing {
        val syncKey = getSyncKeyFromRequest(request)
        if (syncKey == null) {
            throw error
        }
        try {
            val key = serializer.decode(body, SyncKey::class)
            if (key.synckey != syncKey) {
                logger.warn(TAG, "handleError: sync key diff but parse failed $syncKey $body")
            } else {
                logger.info(TAG, "handleError: only sync key get $key")
            }
            // 抛出 SyncKeyException，这个异常会被处理层捕获忽视
            throw SyncKeyException(key, body, isOldData = false)
        } catch (e: Throwable) {
            // The catch also receives the SyncKeyException thrown above, so it passes that one
            // through and maps any other decode failure back to the original error.
            if (e is SyncKeyException) {
                throw e
            }
            throw error
        }
    }

    /**
     * Only SerializationException is diverted; other failures from the default decoding propagate
     * unchanged.
     */
    override suspend fun decodeFromBody(
        serializer: KotlinxSerializer,
        request: HttpRequest,
        info: TypeInfo,
        body: String
    ): Any {
        return try {
            super.decodeFromBody(serializer, request, info, body)
        } catch (error: SerializationException) {
            handleError(serializer, request, error, body)
        }
    }

    override suspend fun handleResp(request: HttpRequest, body: String, resp: HttpResponseContainer) {
        super.handleResp(request, body, resp)
        val originSyncKey = getSyncKeyFromRequest(request) ?: return
        val response = resp.response
        // A typed SyncDomain is used as is, and a raw JsonObject is decoded as SyncKey. Any other
        // response skips the remaining checks.
        val syncKey: SyncDomain = when (response) {
            is SyncDomain -> response
            is JsonObject -> {
                val element: JsonElement = response
                KotlinxSerializer.defaultJson.decodeFromJsonElement(
                    KotlinxSerializer.defaultJson.serializersModule.serializer<SyncKey>(), element)
            }
            else -> {
                logger.warn(TAG, "handleResp: request has sync key but response haven't, maybe something wrong")
                return
            }
        }
        // Request key 120 with response key 100 throws here before SyncKeyService sees it; an
        // equal or larger key continues.
        if (syncKey.synckey < originSyncKey) {
            logger.warn(TAG, "handleResp: get response with old sync key $response")
            throw SyncKeyException(syncKey, body, isOldData = false)
        }
        SyncKeyService.updateSyncKeyWithResponse(request.url, body, syncKey, originSyncKey)
        // Checked after the update, so the new key is already recorded when this throw marks the
        // data as old.
        if (request.headers["hear-clear-sync-data"] != null) {
            logger.info(TAG, "handleResp: with clear header")
            // 带有刷新头，但是抓到了新的数据，清除
            throw SyncKeyException(syncKey, body, isOldData = true)
        }
    }

    companion object {
        private const val TAG = "SyncKeyJsonExecuteInterceptor"
    }
}
