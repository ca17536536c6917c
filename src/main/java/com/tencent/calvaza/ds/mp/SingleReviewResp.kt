/*
 * Serializable sync record that keeps a review's body as raw JSON beside its id, synckey and a
 * dislike count defaulting to zero.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.sync.SyncDomain
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class SingleReviewResp(
    override val synckey: Long,
    val reviewId: String,
    val dislikeCount: Int = 0,
    val review: JsonObject
) : SyncDomain
