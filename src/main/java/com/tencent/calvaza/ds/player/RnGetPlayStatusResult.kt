/*
 * Holds one snapshot of player status decoded with kotlinx.serialization, where several flag
 * fields pass through DoubleToBooleanSerializer. The albumId extension reads playListType and
 * playListId together: an album list gives its id, with a null id becoming "", and any other type
 * gives "".
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.json.DoubleToBooleanSerializer
import com.tencent.calvaza.ds.mp.MpListType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * playListId through reviewId have no defaults, so decoding needs their keys. The four timing
 * fields default to -1 when absent and speed to 1.0, and waveFilter is read from the key
 * "wavefilter".
 */
@Serializable
data class RnGetPlayStatusResult(
    val playListId: String?,
    val playListType: PlayListType?,
    val status: RnPlayerStatus,
    val bookId: String?,
    val trackId: String?,
    val chapterUid: Int?,
    val reviewId: String?,
    val elapse: Long = -1,
    val duration: Long = -1,
    val speed: Double = 1.0,
    val chapterPos: Int? = null,
    @SerialName("wavefilter")
    @Serializable(with = DoubleToBooleanSerializer::class)
    val waveFilter: Boolean = false,
    @Serializable(with = DoubleToBooleanSerializer::class)
    val isSkip: Boolean? = null,
    val mpListType: MpListType? = null,
    @Serializable(with = DoubleToBooleanSerializer::class)
    val playTranslation: Boolean? = null,
    val realElapse: Long = -1,
    val realDuration: Long = -1,
    @Serializable(with = DoubleToBooleanSerializer::class)
    val lyricsSwitch: Boolean? = true,
    @Serializable(with = DoubleToBooleanSerializer::class)
    val showLyricsSwitch: Boolean? = true,
) {
}

/** The playing album's id (the list id of an album list), "" when no album plays. */
val RnGetPlayStatusResult.albumId: String
    get() = if (playListType == PlayListType.album) playListId.orEmpty() else ""
