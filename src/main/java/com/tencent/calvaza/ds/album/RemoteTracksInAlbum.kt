/*
 * Carries one album's synced track data as a serializable `SyncDomain` record, keeping album and
 * user details as raw JSON objects.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.sync.SyncDomain
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Decoding fails if `synckey`, `albumId`, `albumInfo` or `albumInfoExtra` is absent, while missing
 * `trackList` and `users` become empty and `paidTracks` becomes null.
 */
@Serializable
data class RemoteTracksInAlbum(
    override val synckey: Long,
    val albumId: String,
    val trackList: List<TrackInfoWithExtra> = emptyList(),
    val users: List<JsonObject> = emptyList(),
    val albumInfoExtra: JsonObject,
    val albumInfo: JsonObject,
    val paidTracks: Set<String>? = null,
) : SyncDomain
