/*
 * Carries only the paid flag for serialization; with no default, decoding requires it.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

@Serializable
data class TrackInfoExtraPaidPatch(
    @Serializable(with = SafeBooleanSerializer::class)
    val paid: Boolean,
)
