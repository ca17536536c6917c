/*
 * Resolves a track key string directly to a TrackInfo from LevelDB. It selects the JSON record
 * through LevelJsonType and decodes it with the shared Json instance.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.normalize.LevelJsonType
import kotlinx.serialization.json.decodeFromJsonElement

private class TrackInfoLookup(private val db: DataSourceLevelDB) : (String) -> TrackInfo? {
    override fun invoke(it: String): TrackInfo? {
        val trackInfoObject = LevelJsonType.jsonTypeTrackInfo.select(
            it,
            db,
            false,
            null
        )

        // Returns null, with no log, both when no record exists and when the stored JSON is null.
        return trackInfoObject?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfo?>(it) }
    }
}
