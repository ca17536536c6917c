/*
 * Loads the TrackInfo of one album track item. It selects JSON by the item's trackInfo key from
 * LevelDB and decodes it, returning null when nothing is stored.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.normalize.LevelJsonType
import kotlinx.serialization.json.decodeFromJsonElement

private class LocalAlbumTrackInfoMapper(private val db: DataSourceLevelDB) : (LevelAlbumTrackItem) -> TrackInfo? {
    override fun invoke(it: LevelAlbumTrackItem): TrackInfo? {
        val trackInfoObject = LevelJsonType.jsonTypeTrackInfo.select(
            it.trackInfo,
            db,
            false,
            null
        )

        // A stored JSON null also decodes to null, so callers cannot tell it apart from a missing
        // record.
        return trackInfoObject?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfo?>(it) }
    }
}
