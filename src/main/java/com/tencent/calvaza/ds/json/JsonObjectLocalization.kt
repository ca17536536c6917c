package com.tencent.calvaza.ds.json

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * localized and select both suspend; select may return null; handleModelChanged is a plain call.
 */
interface JsonObjectLocalization {
    val scope: CoroutineScope

    /**
     * 本地化，此处为【异步】方法。
     */
    suspend fun localized(type: String, remoteId: String, content: JsonObject): LocalizeResult

    fun handleModelChanged(typeMap: Map<String, Set<DomainId>>)

    /**
     * 进行查询的方法
     */
    suspend fun select(type: String, value: JsonPrimitive, withExtra: Boolean): JsonObject?
}
