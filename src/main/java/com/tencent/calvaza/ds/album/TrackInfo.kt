/*
 * Holds the metadata of one album track, decoded by kotlinx.serialization.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the input, but trackId, albumId, authorVid, reviewId
 * and audioId have none, so decoding fails without them; srcCTime is read from the key srcCtime.
 */
@Serializable
data class TrackInfo(
    val trackId: String,
    val albumId: String,
    val authorName: String = "",
    val authorVid: Long,
    val duration: Long = 0,
    val estimateFileSize: Long = 0,
    val level: Int = 1,
    val off: Int = 0,
    val payType: Int = 0,
    @Serializable(SafeBooleanSerializer::class)
    val skipTTS: Boolean = false,
    @SerialName("srcCtime")
    val srcCTime: Long = 0,
    val title: String = "",
    val trackIdx: Int = 0,
    val trackUid: Int = 0,
    val updateTime: Long = 0,
    val trialDuration: Long = 0,
    val type: Int = 0,
    val wordCount: Int = 0,
    val reviewId: String,
    val audioId: String
)
