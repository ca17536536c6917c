/*
 * Writes an album-list sync result into a LevelDB write batch: the users, each track with its
 * extra record, the album info, and finally one JSON record under the album id that points to
 * those records by id. Per-step callbacks are collected in a list and folded into one with
 * asSingle. Only the album step queues real work. The caller must submit the batch before running
 * the returned callback, as CgiRespDomainService does.
 */
package com.tencent.calvaza.ds.sync

import com.tencent.calvaza.ds.album.AlbumDomainService
import com.tencent.calvaza.ds.album.LevelAlbumTrackItem
import com.tencent.calvaza.ds.album.LevelTracksInAlbum
import com.tencent.calvaza.ds.album.RemoteTracksInAlbum
import com.tencent.calvaza.ds.album.TrackDomainService
import com.tencent.calvaza.ds.collections.Singleton
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceWriteBatch
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.normalize.LevelJsonType
import com.tencent.calvaza.ds.user.UserDomainService
import kotlinx.serialization.json.jsonObject

class AlbumListSyncUpdateAction(domain: RemoteTracksInAlbum) : SyncUpdateAction<RemoteTracksInAlbum>(domain) {
  override fun executeInBatch(levelDb: DataSourceLevelDB, batch: DataSourceWriteBatch): () -> Unit {
    logger.info(TAG, "executeInBatch: $domain")

    // Callbacks are kept in step order and must not touch the database before the batch is
    // submitted.
    val singleActions = mutableListOf<() -> Unit>()

    // 保存用户信息
    val userVids = with(UserDomainService) { batch.saveUsers(domain.users) }

    singleActions.add {}

    // 保存track信息
    val trackListWithReviewId = domain.trackList.map { trackInfoWithExtra ->
      with(TrackDomainService) { batch.upsertTrackInfoWithExtra(levelDb,
        trackInfoWithExtra.trackInfo,
        trackInfoWithExtra.trackInfoExtra,) }
    }

    singleActions.add {}

    // 保存文集信息
    val (_, albumInfoChanged) = with(AlbumDomainService) { batch.upsertAlbumInfoWithExtra(levelDb,
      domain.albumInfo,
      domain.albumInfoExtra,) }

    // This is the only step that queues work: after submission it passes the album id to
    // Singleton.toSingleton.
    singleActions.add { Singleton.toSingleton(domain.albumId) }

    val albumTrackListItems = trackListWithReviewId.map { trackWithReviewId ->
      // Both records are stored under the track id (see upsertTrackInfoWithExtra).
      LevelAlbumTrackItem(
        trackInfo = trackWithReviewId.first.trackId,
        trackInfoExtra = trackWithReviewId.first.trackId,
      )
    }

    // Users are stored as the string form of the ids returned by saveUsers. A null paidTracks
    // becomes an empty set, so the record always has that field.
    val albumTracks = LevelTracksInAlbum(
      trackList = albumTrackListItems,
      users = userVids.asSequence().map { it.toString() }.toSet(),
      // Album info and extra are stored under the album id (see selectInfoWithTracks).
      albumInfoExtra = domain.albumId,
      albumInfo = domain.albumId,
      paidTracks = domain.paidTracks ?: emptySet(),
    )

    // The album record goes into the same batch as the track, user and album writes, so it is
    // submitted together with the records it points to.
    LevelJsonType.jsonTypeAlbum.upsert(
      domain.albumId,
      KotlinxSerializer.encodeToJsonElement(albumTracks).jsonObject,
      batch,
    )

    singleActions.add {}

    return singleActions.asSingle
  }

  companion object {
    private const val TAG = "AlbumListSyncUpdateAction"
  }
}
