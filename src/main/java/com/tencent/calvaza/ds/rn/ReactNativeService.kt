/*
 * Bridges React Native calls to Kotlin code. register builds a snapshot of named methods, split by
 * whether they answer through a promise, and swaps it in atomically; the two onMethodCalled
 * overloads look a name up in the current snapshot. Until register has run, the snapshot is empty
 * and every call returns false. Per-app jobs live in RN_JOB_MAP, which is only touched on
 * dsMainDispatcher. Events go out on rnScope, and HTTP GET requests are built from RnHttpGetReq
 * and normalized against a standard object.
 */
package com.tencent.calvaza.ds.rn

import kotlinx.serialization.json.encodeToJsonElement
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.json.JsonNormalizeFormat
import com.tencent.calvaza.ds.json.JsonObjectLocalization
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.json.decodeJson
import com.tencent.calvaza.ds.json.simplePatch
import com.tencent.calvaza.ds.json.simpleStringForPrint
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.remote.addParam
import com.tencent.calvaza.ds.remote.rnGet
import com.tencent.calvaza.ds.utils.PlatformUtils
import com.tencent.calvaza.ds.utils.catchAllErrorHandle
import com.tencent.calvaza.ds.utils.getContent
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.encodedPath
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

object ReactNativeService {
    private const val TAG: String = "ReactNativeService"

    /**
     * Adds an io dispatcher, a coroutine name and a catch-all handler to the context of
     * dataSourceScope.
     */
    val rnScope: CoroutineScope = CoroutineScope(dataSourceScope.coroutineContext + CoroutineName("MDSReactNative") + dispatcher.io + catchAllErrorHandle)

    /**
     * 取消并移除 rn 页面对应的 job
     */
    fun markRnPageKilled(rnAppId: Int, bundleName: String?) {
        logger.info(TAG, "markRnPageKilled: $rnAppId, $bundleName")
        // The key comes from getContent and must equal the string passed to getRnPageJob, or the
        // lookup misses.
        val s = rnAppId.getContent()
        rnScope.launch(PlatformUtils.dsMainDispatcher) {
            val job = RN_JOB_MAP[s]
            if (job == null) {
                logger.info(TAG, "markRnPageKilled: $s not found")
            } else {
                job.cancel()
                logger.info(TAG, "markRnPageKilled: $s canceled")
                // For these 100 ms, getRnPageJob for the same id still returns the cancelled job
                // instead of creating a new one.
                delay(100)
                RN_JOB_MAP.remove(s)
                logger.info(TAG, "markRnPageKilled: $s removed")
            }
        }
    }

    /**
     * 清除所有 rn 页面的 job
     */
    fun cleanRnJob() {
        rnScope.launch(PlatformUtils.dsMainDispatcher) {
            logger.info(TAG, "cleanRnJob")
            // Only drops the references; jobs still running are not cancelled here.
            RN_JOB_MAP.clear()
        }
    }

    /**
     * 获取特定 rnapp 对应的 SupervisorJob，不存在时创建
     */
    suspend fun getRnPageJob(scope: CoroutineScope, rnAppId: String): Job =
        withContext(PlatformUtils.dsMainDispatcher) {
            // Each id gets one SupervisorJob, parented to the caller's Job (a root job if there is
            // none), so a failing child does not cancel its siblings. Later calls return the
            // cached job even if it was cancelled.
            RN_JOB_MAP[rnAppId] ?: SupervisorJob(scope.coroutineContext[Job]).also {
                logger.info(TAG, "getRnPageJob: job created $rnAppId")
                RN_JOB_MAP[rnAppId] = it
            }
        }

    fun onMethodCalled(name: String, paramsBlock: () -> JsonObject): Boolean {
        // paramsBlock runs only when the name is found and inside the try, so its own failure is
        // logged too. The result is true even when the method throws.
        val map = methodsRef.value.methodMap
        val method = map[name] ?: return false
        try {
            method.call(paramsBlock())
        } catch (t: Throwable) {
            logger.warn(TAG, "onMethodCalled: $name failed", t)
        }
        return true
    }

    fun onMethodCalled(name: String, promise: ReactNativePromise, paramsBlock: () -> JsonObject): Boolean {
        val map = methodsRef.value.methodWithResultMap
        val method = map[name] ?: return false
        try {
            method.call(paramsBlock(), promise)
        } catch (t: Throwable) {
            logger.warn(TAG, "onMethodCalled: $name failed", t)
            // Rejecting settles the caller's promise when the method or paramsBlock fails.
            promise.reject(t)
        }
        return true
    }

    /**
     * 通过 bridge 发送 RN 事件
     */
    fun sendEvent(bridge: ReactNativeEventBridge, name: ReactNativeEventName, event: Any) {
        // The outer try covers failures of launch itself; the inner one covers serialization and
        // bridge errors in the coroutine.
        try {
            rnScope.launch {
                try {
                    // An event that is already a JsonObject is sent as is. Any other event that
                    // does not serialize to an object makes jsonObject throw, and the inner catch
                    // logs it.
                    val json = (event as? JsonObject) ?: KotlinxSerializer.defaultSerializer.encodeJson(event).jsonObject
                    logger.info(TAG, "sendEvent: ${name.name} ${json.simpleStringForPrint()}")
                    bridge.sendEvent(name.name, event, json)
                } catch (t: Throwable) {
                    logger.warn(TAG, "sendEvent: failed ${name.name} $event", t)
                }
            }
        } catch (t: Throwable) {
            logger.warn(TAG, "sendEvent: failed ${name.name} $event", t)
        }
    }

    internal fun register(block: (MutableList<ReactNativeApi<*>>) -> Unit) {
        val methodMap = mutableListOf<ReactNativeApi<*>>()
        // Entries of other ReactNativeApi subtypes are dropped. For a duplicate name within one
        // kind, the later entry wins.
        block(methodMap)
        val map = hashMapOf<String, ReactNativeMethod>()
        val map1 = hashMapOf<String, ReactNativeMethodWithResult>()
        methodMap.forEach {
            when (it) {
                is ReactNativeMethod -> map[it.name] = it
                is ReactNativeMethodWithResult -> map1[it.name] = it
            }
        }
        logger.info(TAG, "register: ${methodMap.size} methods")
        // Each call replaces all earlier registrations. Readers see either the old snapshot or the
        // new one, never a mix.
        methodsRef.value = ReactNativeMethods(HashMap(map), HashMap(map1))
    }

    private val methodsRef = atomic(ReactNativeMethods(mapOf(), mapOf()))

    private class ReactNativeMethods(
        val methodMap: Map<String, ReactNativeMethod>,
        val methodWithResultMap: Map<String, ReactNativeMethodWithResult>,
    )

    internal suspend fun normalizeAndUpsertObjects(
        localization: JsonObjectLocalization,
        data: JsonObject?,
        standard: JsonObject,
        decodeAfterNormalize: Boolean,
    ): JsonObject? {
        // A null data is returned as null without building a formatter.
        if (data == null) return null
        return JsonNormalizeFormat(localization, standard).normalize(data, decodeAfterNormalize)
    }

    internal suspend fun selectMultiObjects(localization: JsonObjectLocalization, origin: JsonObject, standard: JsonObject): JsonObject {
        val format = JsonNormalizeFormat(localization, standard)
        // Only decodes origin against standard; nothing is normalized or stored.
        return format.decode(origin).jsonObject
    }

    /**
     * 按 rnAppId 缓存的 RN 页面 job
     */
    private val RN_JOB_MAP = hashMapOf<String, Job>()

    // 同步失败时在响应 json 上打上同步失败的标记
    fun decodeRespJsonAndPatchIsSyncFailed(
        body: String,
        isSyncFailed: Boolean,
    ): JsonObject {
        // Throws if body is not a JSON object.
        val json = body.decodeJson().jsonObject
        return if (isSyncFailed) {
            // The patch is RnHttpGetRespSyncPatch(true) encoded as an object and merged with
            // simplePatch.
            json.simplePatch(KotlinxSerializer.defaultJson.encodeToJsonElement(RnHttpGetRespSyncPatch(true)).jsonObject)
        } else {
            json
        }
    }

    internal suspend fun executeHttpGet(
        req: RnHttpGetReq,
        defHost: String,
        interceptor: suspend (String, RnHttpGetReq) -> JsonObject?,
    ): JsonObject {
        // An empty host falls back to defHost.
        val host = req.host.ifEmpty { defHost }

        // A non-null interceptor result is returned directly, and no request is made.
        interceptor(host, req)?.let { return it }

        val path = req.path
        val url = URLBuilder(URLProtocol.HTTPS, host)
        // The path is set as already-encoded, so req.path must be percent-encoded.
        url.encodedPath = path
        req.queries.forEach { url.addParam(it.key, it.value) }

        // selectMode becomes decodeAfterNormalize.
        return url.build().rnGet(
            standard = req.standard,
            useSync = req.sync,
            decodeAfterNormalize = req.selectMode,
        )
    }
}
