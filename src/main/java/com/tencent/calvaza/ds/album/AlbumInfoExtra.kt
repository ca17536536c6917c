/*
 * Holds optional extra album data decoded with kotlinx.serialization; every field has a default,
 * so absent keys become null, false or empty lists.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * isTop and lecturePaid decode through SafeBooleanSerializer instead of the default Boolean
 * serializer.
 */
@Serializable
data class AlbumInfoExtra(
    val albumId: String? = null,
    @Serializable(with = SafeBooleanSerializer::class)
    val isTop: Boolean? = null,
    @Serializable(with = SafeBooleanSerializer::class)
    val lecturePaid: Boolean = false,
    val lectureReadUpdateTime: Long? = null,
    val secret: Int? = null,
    val newRating: Int? = null,
    val newRatingCount: Long? = null,
    val newRatingDetail: AlbumRatingDetail? = null,
    val bookAuthorSeg: List<BookAuthorSeg> = emptyList(),
    val relatedBookIds: List<String> = emptyList(),
)
