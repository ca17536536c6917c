/*
 * Holds one album record decoded from JSON by kotlinx.serialization: the album id, author name and
 * author vid must be present, and every other property has a default that is used when its key is
 * absent.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AlbumInfo(
    val albumId: String,
    val authorName: String,
    val authorVid: Long,
    val bookAuthor: String = "",
    val clubId: String = "",
    val cover: String = "",
    val coverBoxInfo: AlbumCoverBoxInfo? = null,
    val finish: Int = 0,
    val finishStatus: String = "",
    val firstTrackId: String = "",
    val firstTrackTitle: String = "",
    val intro: String = "",
    @Serializable(with = SafeBooleanSerializer::class)
    val isFamousAuthor: Boolean = false,
    @Serializable(with = SafeBooleanSerializer::class)
    val isPodcast: Boolean = false,
    val name: String = "",
    val off: Int = 0,
    val payType: Int = 0,
    val profileOrder: Int = 0,
    val resourceType: Int = 0,
    @SerialName(value = "srcMtime")
    val srcMTime: Long = 0,
    val tagList: List<AlbumTag> = emptyList(),
    val themeTag: String = "",
    val trackCount: Int = 0,
    val type: Int = 0,
    val updateTime: Long = 0,
    val xwOff: Int = 0,
    @SerialName(value = "maxTrackCtime")
    val maxTrackCTime: Long = 0,
    val sourceAuthors: List<SourceAuthors> = emptyList(),
    val bookAuthorSeg: List<BookAuthorSeg> = emptyList(),
    val free: Int = 0
)
