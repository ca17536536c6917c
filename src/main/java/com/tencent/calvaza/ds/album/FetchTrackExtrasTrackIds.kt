/*
 * Upserts extra track info from a JSON object into a write batch, using db for stored state,
 * through TrackDomainService. It returns whatever String? upsertTrackInfoExtra produces.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceWriteBatch
import kotlinx.serialization.json.JsonObject

private class FetchTrackExtrasTrackIds(
    private val batch: DataSourceWriteBatch,
    private val db: DataSourceLevelDB
) : (JsonObject) -> String? {
    override fun invoke(it: JsonObject): String? {
        return with(TrackDomainService) { batch.upsertTrackInfoExtra(db, it) }
    }
}
