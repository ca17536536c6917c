/*
 * A kotlinx-serializable record of audio player sync values, with every field nullable.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.json.DoubleToIntSerializer
import kotlinx.serialization.Serializable

/**
 * The three Int fields are read and written through DoubleToIntSerializer instead of the default
 * Int serializer.
 */
@Serializable
data class WRAudioPlayerSyncInfo(
    val subtitle: String?,
    @Serializable(DoubleToIntSerializer::class) val chapterUid: Int?,
    @Serializable(DoubleToIntSerializer::class) val offset: Int?,
    @Serializable(DoubleToIntSerializer::class) val rnAppId: Int?,
    val bookId: String?,
)
