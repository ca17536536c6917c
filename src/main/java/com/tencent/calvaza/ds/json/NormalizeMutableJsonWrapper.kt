/*
 * Pairs a mutable JSON object map with its handle. reset passes the map back to the handle, and
 * setId writes the result's local id into the map under "_localId" and returns it.
 */
package com.tencent.calvaza.ds.json

import kotlinx.serialization.json.JsonElement

class NormalizeMutableJsonWrapper internal constructor(
    private val origin: HashMap<String, JsonElement>,
    private val handle: JsonElementHandle,
    internal val type: String,
    internal val result: LocalizeResult,
    internal val remoteId: String
) {
    fun reset() {
        handle.reset(origin)
    }

    fun setId(): JsonElement {
        val idElement = result.localId.asJsonElement()
        origin["_localId"] = idElement
        return idElement
    }
}
