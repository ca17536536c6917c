/*
 * Top of every handle chain: there is no parent slot, so reset keeps the rebuilt object in
 * resetJson, and every path starts with root.
 */
package com.tencent.calvaza.ds.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal class JsonRootHandle : JsonElementHandle {

    var resetJson: JsonObject? = null
        private set

    override fun reset(origin: HashMap<String, JsonElement>) {
        resetJson = getJson(origin)
    }

    override fun stringFormat(): StringBuilder {
        return StringBuilder("root")
    }
}
