/*
 * Stores an album's info in the LevelDB taken from the coroutine context, either alone or together
 * with its extra data in one batch.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.normalize.LevelJsonType
import kotlinx.coroutines.CoroutineScope

@RequireTest
context(scope: CoroutineScope)
internal suspend fun upsertAlbumInfoWithExtra(
    ignoreInfoExtra: Boolean,
    albumInfo: AlbumInfo,
    album: AlbumInfoWithExtra,
) {
    val levelDb = scope.coroutineContext.getLevelDb()
    if (ignoreInfoExtra) {
        // Only album.albumInfo is written, keyed by albumInfo's id, and the extra data is not
        // stored.
        LevelJsonType.jsonTypeAlbumInfo.upsert(albumInfo.albumId, album.albumInfo)
    } else {
        val batch = levelDb.createBatch()
        with(AlbumDomainService) { batch.upsertAlbumInfoWithExtra(levelDb, album.albumInfo, album.albumInfoExtra) }
        batch.submit()
    }
}
