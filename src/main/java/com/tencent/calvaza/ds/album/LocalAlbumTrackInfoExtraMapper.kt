/*
 * Loads the extra info of one album track item. It selects JSON by the item's trackInfoExtra key
 * from LevelDB and decodes it into a TrackInfoExtra, or returns null when nothing is stored.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.normalize.LevelJsonType
import kotlinx.serialization.json.decodeFromJsonElement

private class LocalAlbumTrackInfoExtraMapper(private val db: DataSourceLevelDB) : (LevelAlbumTrackItem) -> TrackInfoExtra? {
    override fun invoke(it: LevelAlbumTrackItem): TrackInfoExtra? {
        val extraObject = LevelJsonType.jsonTypeTrackInfoExtra.select(
            it.trackInfoExtra,
            db,
            false,
            null
        )

        // A missing record gives null here with no warning, unlike the album-info lookup.
        return extraObject?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfoExtra?>(it) }
    }
}
