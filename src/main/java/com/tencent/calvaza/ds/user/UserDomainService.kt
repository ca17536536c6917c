/*
 * Writes each user JSON object to the key-value store under its decoded vid and returns those vids
 * in input order.
 */
package com.tencent.calvaza.ds.user

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDBWriter
import com.tencent.calvaza.ds.normalize.LevelJsonType
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object UserDomainService {

    fun DataSourceLevelDBWriter.saveUsers(users: List<JsonObject>): List<Long> = users.map { userJson ->
        val vid = KotlinxSerializer.defaultJson.decodeFromJsonElement<UserVid>(userJson).vid

        // The full original JSON is upserted under the vid's decimal string, with this writer as
        // the target.
        LevelJsonType.jsonTypeUser.upsert(
            vid.toString(),
            userJson,
            this,
        )

        vid
    }

}
