/*
 * Writes album info and its extra data, given as raw JSON objects, to the context's LevelDB in a
 * single batch. After the batch is submitted, the resulting album id goes to
 * Singleton.toSingleton.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.collections.Singleton
import com.tencent.calvaza.ds.coroutines.getLevelDb
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject

@RequireTest
context(scope: CoroutineScope)
internal fun upsertAlbumInfoWithExtraByJsonStr(
    albumInfoJson: JsonObject,
    albumInfoExtraJson: JsonObject,
) {
    val levelDb = scope.coroutineContext.getLevelDb()
    val batch = levelDb.createBatch()
    val (albumIdWithVid, _) = with(AlbumDomainService) { batch.upsertAlbumInfoWithExtra(levelDb, albumInfoJson, albumInfoExtraJson) }
    batch.submit()
    Singleton.toSingleton(albumIdWithVid.albumId)
}
