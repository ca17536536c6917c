/*
 * A serializable sync record holding a track's text, with optional lists of position spans and
 * book ranges.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.sync.SyncDomain
import kotlinx.serialization.Serializable

/**
 * A missing text decodes as empty, and missing lists stay null.
 */
@Serializable
data class RemoteTrackSTT(
    override val synckey: Long,
    val text: String = "",
    val posInfo: List<RemoteTrackSTTPosInfo>? = null,
    val bookRangeInfo: List<BookRangeInfo>? = null
) : SyncDomain
