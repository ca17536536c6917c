package com.tencent.calvaza.ds.json

import kotlinx.serialization.json.JsonElement

internal class JsonArrayHandle(
    private val parent: JsonElementHandle?,
    private val result: ArrayList<JsonElement>,
    private val index: Int,
) : JsonElementHandle {
    /**
     * Replaces the slot in place; index must still be inside result or set throws.
     */
    override fun reset(origin: HashMap<String, JsonElement>) {
        result[index] = getJson(origin)
    }

    /**
     * Example: a parent path "root->items" and index 2 give "root->items->2".
     */
    override fun stringFormat(): StringBuilder {
        return parent?.let {
            return it.stringFormat().append("->").append(index.toString())
        } ?: StringBuilder(index.toString())
    }
}
