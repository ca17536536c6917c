/*
 * Suspending sink for a named event, passed both as an object and as JSON.
 */
package com.tencent.calvaza.ds.rn

import kotlinx.serialization.json.JsonObject

interface ReactNativeEventBridge {
    suspend fun sendEvent(name: String, event: Any, eventJson: JsonObject)
}
