/*
 * A no-op JsonObjectLocalization: every object localizes to the same fixed result with
 * SqlLocalId(-1), change notifications are dropped, and select finds nothing, so decoding turns
 * every reference into JsonNull.
 */
package com.tencent.calvaza.ds.json

import com.tencent.calvaza.ds.getDataSourceScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object EmptyJsonObjectLocalization : JsonObjectLocalization {
    override val scope: CoroutineScope = getDataSourceScope()

    override suspend fun localized(type: String, remoteId: String, content: JsonObject): LocalizeResult {
        return LocalizeResult(SqlLocalId(-1), null, true)
    }

    override fun handleModelChanged(typeMap: Map<String, Set<DomainId>>) {
    }

    override suspend fun select(type: String, value: JsonPrimitive, withExtra: Boolean): JsonObject? {
        return null
    }

}
