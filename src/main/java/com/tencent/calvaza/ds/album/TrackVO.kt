/*
 * Adapts a TrackInfo and an optional TrackInfoExtra into a TrackListItem, computing every field
 * once at construction; only type and mpListType can change afterwards.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.mp.MpListType

data class TrackVO(
  val info: TrackInfo,
  val infoExtra: TrackInfoExtra?,
  private val lastTrackCTime: Long? = null,
): TrackListItem {
  override val bookOrAlbumId: String = info.albumId
  override val itemId: String = info.trackId
  override val title: String = info.title
  /**
   * Both counts fall back to zero when the extra info is null.
   */
  override val likeCount: Int = infoExtra?.likeCount ?: 0
  override val reviewCount: Int = infoExtra?.reviewCount ?: 0
  override val authorVid: Long = info.authorVid
  override val duration: Long = info.duration

  override var type: Int? = null
  override var mpListType: MpListType? = null
  override val playListType: PlayListType = PlayListType.album

  override val updateTime = info.updateTime
  override val isMemberPayType: Boolean = info.payType.isMemberPayType
  override val isTrialPayType: Boolean = info.payType.IsTrialPayType
  /**
   * True only when a last CTime is given and is earlier than updateTime, e.g. 100 < 200 gives
   * true; null gives false.
   */
  override val isNew: Boolean = (lastTrackCTime != null) && lastTrackCTime < info.updateTime
}
