package com.tencent.calvaza.ds.kv

import com.tencent.calvaza.ds.normalize.LevelJsonType

/**
 * Where a track is kept together with its album (and the context of its download), by track id:
 * the download queue reads it to tell which album a queued track belongs to.
 */
fun TrackInfoRelatedTrackWithAlbumContentKey(trackId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    LevelJsonType.jsonTypeTrackInfo,
    "trackWithAlbum",
    trackId,
)
