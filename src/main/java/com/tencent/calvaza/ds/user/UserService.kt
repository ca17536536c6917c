/*
 * Looks up a user by vid in the LevelDB held in the caller's coroutine context and decodes the
 * stored JSON into UserInfo.
 */
package com.tencent.calvaza.ds.user

import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.normalize.LevelJsonType
import kotlinx.serialization.json.decodeFromJsonElement
import kotlin.coroutines.coroutineContext

object UserService {

    /**
     * Returns null when select finds nothing under the vid's string key.
     */
    suspend fun getUser(vid: Long): UserInfo? =
        LevelJsonType.jsonTypeUser.select(vid.toString(), coroutineContext.getLevelDb(), false, null)
            ?.let {
                KotlinxSerializer.defaultJson.decodeFromJsonElement<UserInfo?>(it)
            }

}
