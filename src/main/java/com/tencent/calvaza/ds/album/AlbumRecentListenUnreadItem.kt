package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

/**
 * One album of the recent-listen list that has something unheard (shown with a red dot). Keys the
 * item does not name are ignored when decoding.
 */
@Serializable
data class AlbumRecentListenUnreadItem(
    val albumId: String = "",
)
