/*
 * Decodes incoming track JSON just far enough to read its ids, then stores it through a LevelDB
 * writer. Track info is upserted whole under its track id and indexed by review id, while extra
 * info is patched onto what the db already holds. The combined method writes the info first and
 * uses its track id for the extra.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceLevelDBWriter
import com.tencent.calvaza.ds.kv.ReviewRelatedTrackContentKey
import com.tencent.calvaza.ds.normalize.LevelJsonType

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal object TrackDomainService {
    fun DataSourceLevelDBWriter.upsertTrackInfo(trackInfo: JsonObject):TrackWithReviewId{
        val trackWithReviewId = KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackWithReviewId>(trackInfo)
        LevelJsonType.jsonTypeTrackInfo.upsert(trackWithReviewId.trackId, trackInfo,this@upsertTrackInfo)
        // Maps the review id to this track id, so the track can be found from its review.
        put(ReviewRelatedTrackContentKey(trackWithReviewId.reviewId), trackWithReviewId.trackId)
        return trackWithReviewId
    }
    fun DataSourceLevelDBWriter.upsertTrackInfoExtra(db: DataSourceLevelDB, trackInfoExtra: JsonObject): String? {
        val trackId = KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackId>(trackInfoExtra)
        // Returns the track id only when upsertByPatch reports true, and null otherwise.
        return if (LevelJsonType.jsonTypeTrackInfoExtra.upsertByPatch(trackId.trackId, trackInfoExtra, db, this@upsertTrackInfoExtra)){
            trackId.trackId
        } else null
    }
    fun DataSourceLevelDBWriter.upsertTrackInfoWithExtra(db: DataSourceLevelDB, trackInfo: JsonObject, trackInfoExtra: JsonObject?): Pair<TrackWithReviewId, Boolean> {
        val trackWithReviewId = upsertTrackInfo(trackInfo)
        // Missing extra info counts as not updated, so the flag is false.
        val isUpdated = trackInfoExtra?.let {
            LevelJsonType.jsonTypeTrackInfoExtra.upsertByPatch(trackWithReviewId.trackId, it, db,this@upsertTrackInfoWithExtra)
        } ?: false
        return upsertTrackInfo(trackInfo) to isUpdated
    }
}
