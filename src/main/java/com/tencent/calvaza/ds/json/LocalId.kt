/*
 * Contract for a local identifier that can render itself as JSON.
 */
package com.tencent.calvaza.ds.json

import kotlinx.serialization.json.JsonElement

interface LocalId {
    fun asJsonElement(): JsonElement
}
