/*
 * Writes the speech-to-text result of a sync response into the LevelDB write batch. The entry's
 * key is built from the request's trackId parameter, and the value is the domain object encoded as
 * JSON.
 */
package com.tencent.calvaza.ds.sync

import com.tencent.calvaza.ds.album.RemoteTrackSTT
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceWriteBatch
import com.tencent.calvaza.ds.kv.TrackRelatedRemoteTrackSTTContentKey
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.utils.atMost

import kotlinx.serialization.encodeToString

class TrackTextSyncUpdateAction(
    domain: RemoteTrackSTT,
    val params: PathWithParams,
) : SyncUpdateAction<RemoteTrackSTT>(domain) {

    companion object {
        private const val TAG = "TrackTextSyncUpdateAction"
    }

    override fun executeInBatch(levelDb: DataSourceLevelDB, batch: DataSourceWriteBatch): (() -> Unit)? {
        logger.info(TAG, "executeInBatch: ${domain.toString().atMost(50)}")
        // Only the first trackId value is used. Without a trackId, nothing is put into the batch.
        params.get("trackId")?.firstOrNull()?.let {
            batch.put(TrackRelatedRemoteTrackSTTContentKey(it), KotlinxSerializer.defaultJson.encodeToString(domain))
        }
        // No follow-up callback is supplied.
        return null
    }
}
