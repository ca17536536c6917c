/*
 * Serializable page of MpArticle entries with paging fields; any field missing from the input
 * falls back to its default.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

@Serializable
data class MpCardArticles (
    val articles: List<MpArticle> = emptyList(),
    @Serializable(with = SafeBooleanSerializer::class)
    val hasMore: Boolean = false,
    val kkOffset: Int = 0,
    val kkSearchId: String? = null,
)
