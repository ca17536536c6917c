/*
 * Local id backed by a string; its JSON form and its toString are both that same string.
 */
package com.tencent.calvaza.ds.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

data class LevelLocalId(
    val id: String
) : LocalId {
    override fun asJsonElement(): JsonElement {
        return JsonPrimitive(id)
    }

    override fun toString(): String {
        return id
    }
}
