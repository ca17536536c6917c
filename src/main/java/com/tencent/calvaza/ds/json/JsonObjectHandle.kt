/*
 * Points at one key of a parent object's mutable map: reset stores a rebuilt object under that
 * key, and stringFormat extends the parent's path, e.g. root->posts->0->author.
 */
package com.tencent.calvaza.ds.json

import kotlinx.serialization.json.JsonElement

internal class JsonObjectHandle(
    private val parent: JsonElementHandle?,
    private val value: HashMap<String, JsonElement>,
    private val key: String,
) : JsonElementHandle {
    override fun reset(origin: HashMap<String, JsonElement>) {
        value[key] = getJson(origin)
    }

    override fun stringFormat(): StringBuilder {
        return parent?.let {
            return it.stringFormat().append("->").append(key)
        } ?: StringBuilder(key)
    }
}
