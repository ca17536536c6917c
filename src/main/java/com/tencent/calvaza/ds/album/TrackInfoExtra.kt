/*
 * Serializable track record: decoding needs trackId, while absent counts become 0 and absent paid
 * becomes false.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

@Serializable
data class TrackInfoExtra(
    val trackId: String,
    val likeCount: Int = 0,
    val reviewCount: Int = 0,
    @Serializable(with = SafeBooleanSerializer::class)
    val paid: Boolean = false,
)
