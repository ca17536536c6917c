/*
 * Registers React Native bridge methods into a list of ReactNativeApi entries, each under a method
 * name, with a block that decodes the incoming JsonObject into a request type using the default
 * JSON configuration. Handlers pass work to ReactNativeService or the remote post helper. The
 * localization, default host and interceptor given to register are shared by the handlers that
 * need them.
 */
package com.tencent.calvaza.ds.rn

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.json.JsonObjectLocalization
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.json.decodeJson
import com.tencent.calvaza.ds.remote.rnPost
import com.tencent.calvaza.ds.remote.url
import com.tencent.calvaza.ds.sync.SyncKeyException
import com.tencent.calvaza.ds.utils.getDeviceIdHash
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

fun MutableList<ReactNativeApi<*>>.register(
    localization: JsonObjectLocalization,
    defHost: String,
    interceptor: suspend (host: String, req: RnHttpGetReq) -> JsonObject,
) {
    methodWithResult("getDeviceIdHash") {
        block {
            RnDeviceIdHashResp(getDeviceIdHash())
        }
    }
    methodWithResult("selectMultiObjects") {
        block<JsonObject, JsonObject> { obj ->
            val req = KotlinxSerializer.defaultJson.decodeFromJsonElement<RnMultiSelectModelsReq>(obj)
            ReactNativeService.selectMultiObjects(localization, req.origin, req.standard)
        }
    }
    methodWithResult("httpGet") {
        cancelable = false
        reuse = true
        block<JsonObject, Any?> { obj ->
            val req = KotlinxSerializer.defaultJson.decodeFromJsonElement<RnHttpGetReq>(obj)
            // The interceptor and default host go with the request so the service can run or
            // replace the actual fetch.
            try {
                ReactNativeService.executeHttpGet(req, defHost, interceptor)
            } catch (e: SyncKeyException) {
                // Unchanged sync key: fall back to the original response, flagged as sync failed
                logger.info("RnApis", "httpGet: sync key equals ${e.message}")
                // If the original response cannot be decoded either, the failure is logged and the
                // SyncKeyException is rethrown, so the caller sees the sync-key error rather than
                // the decode error.
                try {
                    ReactNativeService.decodeRespJsonAndPatchIsSyncFailed(e.originResp, true)
                } catch (t: Throwable) {
                    logger.warn("RnApis", "httpGet: decode origin data failed", t)
                    throw e
                }
            }
        }
    }
    methodWithResult("httpPost") {
        cancelable = false
        reuse = true
        block<JsonObject, JsonObject> { obj ->
            val req = KotlinxSerializer.defaultJson.decodeFromJsonElement<RnHttpPostReq>(obj)
            // An empty host string falls back to defHost; for example, a request with host "" is
            // sent to defHost plus req.path.
            val host = req.host.ifEmpty { defHost }
            (host.url(req.path)).rnPost(req.standard, req.selectMode, req.body)
        }
    }
    methodWithResult("upsertObjects") {
        block<JsonObject, RnUpsertResp> { obj ->
            val req = KotlinxSerializer.defaultJson.decodeFromJsonElement<RnUpsertReq>(obj)
            // A missing standard stops the call with DataSourceException 10002 before any upsert,
            // while a null data string is passed on as null.
            RnUpsertResp(
                ReactNativeService.normalizeAndUpsertObjects(
                    localization = localization,
                    data = req.data?.decodeJson()?.jsonObject,
                    standard = (req.standard?.decodeJson()?.jsonObject)
                        ?: throw DataSourceException(10002, "null standard"),
                    decodeAfterNormalize = req.selectMode,
                ),
            )
        }
    }
}
