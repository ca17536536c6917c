/*
 * Local id backed by a numeric row id; its JSON form is the number as a string primitive, e.g. 42
 * becomes "42".
 */
package com.tencent.calvaza.ds.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

data class SqlLocalId(
    val id: Long
) : LocalId {
    override fun asJsonElement(): JsonElement {
        return JsonPrimitive(id.toString())
    }

    override fun toString(): String {
        return id.toString()
    }
}
