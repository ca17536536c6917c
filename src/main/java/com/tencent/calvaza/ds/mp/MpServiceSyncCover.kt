/*
 * Fetches a book's cover remotely and compares it with the JSON cached in the coroutine context's
 * LevelDB. If they differ, it stores the new value and awaits onChange. The remote cover is
 * returned either way.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.BookRelatedMpCoverContentKey
import com.tencent.calvaza.ds.logger
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlin.coroutines.coroutineContext

internal suspend fun syncCover(bookId: String, onChange: suspend (MpCover) -> Unit): MpCover {
    val key = BookRelatedMpCoverContentKey(bookId)
    // Up to two attempts; only a failure of the last one is passed on
    val remoteValue = run {
        val times = 2
        // With times = 2, the loop runs only for time = 1.
        for (time in 1 until times) {
            try {
                return@run MpRemoteService.getCover(bookId)
            } catch (e: Throwable) {
                logger.warn("Basic", "retry: failed in time ${time - 1}", e)
            }
        }
        MpRemoteService.getCover(bookId)
    }
    val db = coroutineContext.getLevelDb()
    // A missing entry gives null, which never equals the non-null remote cover, so a first sync
    // always stores and notifies.
    val localValue = db.getValue(key, null)?.let {
        KotlinxSerializer.defaultJson.decodeFromString<MpCover?>(it)
    }
    val same = (localValue == remoteValue)
    logger.debug("MpService", "getCover: $bookId remote=$remoteValue, same=$same")
    if (!same) {
        val encoded = KotlinxSerializer.defaultJson.encodeToString(remoteValue)
        db.put(key, encoded)
        onChange(remoteValue)
    }
    return remoteValue
}
