/*
 * Adapts a React Native Promise to ReactNativePromise by converting JSON objects and lists into
 * writable maps and arrays before settling it.
 */
package com.tencent.calvaza.ds.rn

import com.facebook.react.bridge.Promise
import com.tencent.calvaza.ds.logger

import kotlinx.serialization.json.JsonObject

class AndroidReactNativePromise(
    private val promise: Promise,
    private val parser: ReactNativeRejectUserInfoParser
) : ReactNativePromise {

    companion object {
        private const val TAG = "AndroidReactNativePromise"
    }

    override fun reject(error: Throwable) {
        // The parser turns the error into a JSON object that is sent as the rejection's user info;
        // unlike in resolve, a conversion failure here propagates to the caller.
        promise.reject(error, error.let(parser::parse).getRnWriteableMap())
    }

    override fun resolve(result: JsonObject) {
        try {
            promise.resolve(result.getRnWriteableMap())
        } catch (t: Throwable) {
            logger.warn(TAG, "resolve: parse map failed", t)
            promise.reject(t)
        }
    }

    override fun resolve(result: List<JsonObject?>) {
        try {
            promise.resolve(result.getRnWriteableArray())
        } catch (t: Throwable) {
            logger.warn(TAG, "resolve: parse map failed", t)
            promise.reject(t)
        }
    }
}
