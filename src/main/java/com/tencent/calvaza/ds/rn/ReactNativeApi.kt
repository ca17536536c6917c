/*
 * Suspending handler that turns a JSON parameter object into a result.
 */
package com.tencent.calvaza.ds.rn

import kotlinx.serialization.json.JsonObject

interface ReactNativeApi<T> {
    suspend fun invoke(param: JsonObject): T
}
