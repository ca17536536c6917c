/*
 * Serializable pairing of one RnBookPlayItem with the type and id of the play list it came from.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.album.PlayListType
import kotlinx.serialization.Serializable

@Serializable
data class RnBookSelectedPlayItem(
    val playListType: PlayListType,
    val playListId: String,
    val playItem: RnBookPlayItem
)
