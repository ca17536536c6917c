/*
 * Settles an asynchronous call: resolve with a JSON object or a list of them, or reject with a
 * Throwable.
 */
package com.tencent.calvaza.ds.rn

import kotlinx.serialization.json.JsonObject

interface ReactNativePromise {

  fun resolve(result: JsonObject)

  fun resolve(result: List<JsonObject?>)

  fun reject(error: Throwable)
}
