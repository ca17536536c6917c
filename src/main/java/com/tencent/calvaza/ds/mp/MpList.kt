/*
 * Holds a serializable list of MpListItem entries, a hasMore flag and the synckey that SyncDomain
 * requires.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import com.tencent.calvaza.ds.sync.SyncDomain
import kotlinx.serialization.Serializable

/**
 * Only synckey has no default, so kotlinx.serialization fails to decode input without it; the
 * other fields fall back to an empty list and false.
 */
@Serializable
data class MpList(
    val lists: List<MpListItem> = emptyList(),
    @Serializable(SafeBooleanSerializer::class)
    val hasMore: Boolean = false,
    override val synckey: Long
) : SyncDomain
