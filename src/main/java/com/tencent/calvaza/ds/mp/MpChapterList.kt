/*
 * Holds one serializable sync page of chapter items with its sync key; both flags are decoded
 * through SafeBooleanSerializer and fall back to false when absent.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import com.tencent.calvaza.ds.sync.SyncDomain
import kotlinx.serialization.Serializable

@Serializable
data class MpChapterList(
    override val synckey: Long,
    val data: List<MpChapterItem> = emptyList(),
    @Serializable(with = SafeBooleanSerializer::class)
    val clearAll: Boolean = false,
    // whether the server holds more chapters after this page
    @Serializable(with = SafeBooleanSerializer::class)
    val hasMore: Boolean = false
) : SyncDomain
