/*
 * Exposes a named suspend action to React Native and delivers its result through a promise. call
 * logs the request, picks the login-status or RN scope, and launches a coroutine that carries the
 * promise in its context, optionally bound to the calling page's job. Inside, invokeDirectly runs
 * the action on every call, while invokeReuse passes it through a per-method ReusedTaskCache. Both
 * resolve the promise with the value or reject it with the thrown error.
 */
package com.tencent.calvaza.ds.rn

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.cache.ReusedTaskCache
import com.tencent.calvaza.ds.json.simpleStringForPrint
import com.tencent.calvaza.ds.utils.catchAllErrorHandle

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

class ReactNativeMethodWithResult(
    val name: String,
    private val needLoginState: Boolean,
    internal val reuse: Boolean,
    private val cancelable: Boolean,
    private val action: suspend (param: JsonObject) -> Any?
) : ReactNativeApi<Any?> {

    /**
     * Each method gets one cache, keyed by the method name, and it is used only when reuse is
     * true.
     */
    private val cache = ReusedTaskCache<JsonObject, Any?>(name)

    internal suspend fun invokeDirectly() {
        val context = coroutineContext.rnContext
        try {
            context.resolveWith(invoke(context.param))
        } catch (e: Throwable) {
            context.rejectBy(e)
        }
    }

    internal suspend fun invokeReuse(scope: CoroutineScope) {
        val context = coroutineContext.rnContext
        try {
            val result = cache.execute(context.param, scope) {
                invoke(it)
            }
            context.resolveWith(result)
        } catch (e: Throwable) {
            context.rejectBy(e)
        }
    }

    fun call(param: JsonObject, promise: ReactNativePromise) {
        // numeric ids arrive as doubles; print them as whole numbers
        val rnAppId = (param["rnAppId"] as? JsonPrimitive)?.let {
            // For example, 12345.0 or "12345" prints as 12345, while "abc" has no double value and
            // keeps its content.
            it.doubleOrNull?.toLong()?.toString() ?: it.content
        }
        logger.info(
            "ReactNativeApi",
            "call: with result $name login=$needLoginState reuse=$reuse cancelable=$cancelable rn=$rnAppId ${param.simpleStringForPrint()}"
        )
        val scope = if (needLoginState) {
            loginStatusScope
        } else {
            ReactNativeService.rnScope
        }
        scope.launch(
            catchAllErrorHandle +
                    CoroutineReactNativeContext(name, rnAppId, param, promise)
        ) {
            // tie cancelable calls to the job of the calling RN page
            val job = if (needLoginState && cancelable && !rnAppId.isNullOrEmpty()) {
                // The page job is looked up only for login-scoped, cancelable calls with a
                // non-empty rnAppId; in every other case job stays null.
                ReactNativeService.getRnPageJob(loginStatusScope, rnAppId)
            } else {
                null
            }
            // A page job becomes the parent of this block, so cancelling that job cancels the
            // call. EmptyCoroutineContext leaves the context unchanged.
            withContext(job ?: EmptyCoroutineContext) {
                if (reuse) {
                    invokeReuse(scope)
                } else {
                    invokeDirectly()
                }
            }
        }
    }

    override suspend fun invoke(param: JsonObject): Any? {
        return action(param)
    }
}
