/*
 * Carries one React Native method call through a coroutine as a context element: its name, app id,
 * parameters and promise. Code further down the call can reach it and settle the promise. Results
 * go through resolveWith and failures through rejectBy, and each one logs what it sent.
 */
package com.tencent.calvaza.ds.rn

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.json.simpleStringForPrint
import com.tencent.calvaza.ds.logger

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

class CoroutineReactNativeContext(
    val name: String,
    val rnAppId: String?,
    val param: JsonObject,
    private val promise: ReactNativePromise
) : AbstractCoroutineContextElement(Key) {

    companion object Key : CoroutineContext.Key<CoroutineReactNativeContext> {
        private const val TAG = "CoroutineReactNativeContext"
    }

    /**
     * A JsonObject passes through unchanged. Anything else is encoded with the default serializer,
     * and jsonObject throws if the encoded value is not an object.
     */
    private fun Any.parseJson(): JsonObject {
        return if (this is JsonObject) this
        else KotlinxSerializer.defaultSerializer.encodeJson(this).jsonObject
    }

    fun rejectBy(error: Throwable) {
        promise.reject(error)
        logger.warn(TAG, "rejectBy: failed $name param=${param.simpleStringForPrint()}", error)
    }

    fun resolveWith(result: Any?) {
        if (result == null) {
            // A method that answers nothing resolves the promise with an empty object: the
            // promise carries objects and lists only.
            promise.resolve(JsonObject(emptyMap()))
            logger.info(TAG, "resolveWith: null $name")
            return
        }
        // This check runs before the single-value case, so any iterable resolves as a list. For
        // example, listOf(a, null) resolves as [a encoded, null].
        if (result is Iterable<*>) {
            val value = result.map {
                it?.parseJson()
            }
            promise.resolve(value)
            logger.info(TAG, "resolveWith: iterable $name ${value.joinToString(limit = 10) { it?.simpleStringForPrint() ?: "null" }}")
            return
        }
        val value = result.parseJson()
        promise.resolve(value)
        logger.info(TAG, "resolveWith: single $name ${value.simpleStringForPrint()}")
    }
}
