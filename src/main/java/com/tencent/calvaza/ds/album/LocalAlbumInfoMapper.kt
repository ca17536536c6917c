/*
 * Resolves an album key to an AlbumInfo. It selects the album-info JSON from LevelDB through
 * LevelJsonType, decodes it with the shared Json instance, and returns null with a warning when no
 * record is found.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.normalize.LevelJsonType
import kotlinx.serialization.json.decodeFromJsonElement

private class LocalAlbumInfoMapper(private val db: DataSourceLevelDB) : (String) -> AlbumInfo? {
    override fun invoke(it: String): AlbumInfo? {
        val albumInfoObject = LevelJsonType.jsonTypeAlbumInfo.select(
            it,
            db,
            false,
            null
        )

        // The elvis branch runs both when no JSON is found and when the JSON decodes to null, so a
        // stored JSON null logs the same warning.
        return albumInfoObject?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<AlbumInfo?>(it) }
            ?: run {
                // Inside run, it refers to the key passed to invoke, because the let parameter is
                // out of scope here.
                logger.warn("AlbumService", "getLocalBookAlbums: no album in db, maybe wrong $it")
                null
            }
    }
}
