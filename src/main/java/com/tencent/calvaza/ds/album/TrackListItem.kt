/*
 * Read-only contract for one track list entry: identity, list types, counters, timestamps, author
 * and payment-type flags.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.mp.MpListType

interface TrackListItem {
    val itemId: String
    val type: Int?
    val title: String
    val playListType: PlayListType
    /**
     * Nullable, unlike playListType, so implementers may leave it unset.
     */
    val mpListType: MpListType?
    val duration: Long
    val updateTime: Long
    val reviewCount: Int
    val likeCount: Int
    val authorVid: Long
    val isNew: Boolean
    val bookOrAlbumId: String
    val isMemberPayType: Boolean
    val isTrialPayType: Boolean
}
