/*
 * Stores and looks up JSON objects for this data source, with each type string parsed into a
 * LevelJsonType that does the writing and reading. Writes go to the database taken from the
 * calling coroutine's context, and the login status scope serves as the coroutine scope.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.coroutines.levelDb
import com.tencent.calvaza.ds.json.DomainId
import com.tencent.calvaza.ds.json.JsonObjectLocalization
import com.tencent.calvaza.ds.json.LevelLocalId
import com.tencent.calvaza.ds.json.LocalizeResult
import com.tencent.calvaza.ds.normalize.LevelJsonType
import com.tencent.calvaza.ds.loginStatusScope
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object ReadJsonObjectLocalization : JsonObjectLocalization {
    override fun handleModelChanged(typeMap: Map<String, Set<DomainId>>) {
        typeMap.forEach { (_, remoteIds) ->
            val localIds = HashSet<String>()
            val remoteIdsSet = HashSet<String>()
            remoteIds.forEach {
                localIds.add(it.localId.toString())
                remoteIdsSet.add(it.remoteId)
            }
        }
    }

    override suspend fun localized(type: String, remoteId: String, content: JsonObject): LocalizeResult {
        // The database comes from the caller's coroutine context, not from this object, so writes
        // go wherever that context points.
        val levelDB = coroutineContext.levelDb
        val patched = LevelJsonType.parseJsonType(type).let {
            // Patch mode reports whether the patch was applied; a full upsert is always reported
            // as patched.
            if (it.patchMode) {
                it.upsertByPatch(remoteId, content, levelDB)
            } else {
                it.upsert(remoteId, content, levelDB)
                true
            }
        }
        // The local id is built from the remote id itself, and every type gets null as the second
        // argument.
        return LocalizeResult(LevelLocalId(remoteId), null, patched)
    }

    override suspend fun select(type: String, value: JsonPrimitive, withExtra: Boolean): JsonObject? {
        return LevelJsonType.parseJsonType(type).select(value.content, withExtra)
    }

    override val scope: CoroutineScope
        get() = loginStatusScope
}
