/*
 * Carries a track together with its album and a paid flag.
 */
package com.tencent.calvaza.ds.album

data class TrackWithAlbumVO(
  val album: AlbumInfo,
  val track: TrackInfo,
  val isPaid: Boolean,
)
