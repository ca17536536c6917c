/*
 * Picks the sync action that persists a response, based on its request path, and declares no
 * filter keys or delete actions.
 */
package com.tencent.calvaza.ds.sync

import com.tencent.calvaza.ds.album.RemoteTrackSTT
import com.tencent.calvaza.ds.album.RemoteTracksInAlbum
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.mp.MpChapterList
import com.tencent.calvaza.ds.mp.MpList

object ReadSyncKeyActionProvider : SyncKeyActionProvider {
  private const val TAG = "ReadSyncKeyActionProvider"

  override val filterKeysMap: Map<String, Set<String>> = emptyMap()
  override val deleteActions: Map<String, SyncChangeAction> = emptyMap()

  override fun getUpdateAction(path: String, params: PathWithParams, domain: SyncDomain): SyncUpdateAction<*>? {
    logger.info(TAG, "getUpdateAction: $path")
    // The switch is on params.path; the path argument is only logged. Each cast is unchecked and
    // throws if the domain has another type.
    return when (params.path) {
      "/track/text" -> {
        TrackTextSyncUpdateAction(domain as RemoteTrackSTT, params)
      }
      "/album/list" -> {
        AlbumListSyncUpdateAction(domain as RemoteTracksInAlbum)
      }

      "/mp/chapters" -> {
        MpChaptersSyncUpdateAction(domain as MpChapterList, params)
      }
      "/mp/list" -> {
        MpListSyncUpdateAction(domain as MpList, params)
      }
      else -> {
        // For unknown paths, CgiRespDomainService still stores the key and content but runs no
        // action.
        null
      }
    }

  }
}
