/*
 * Fetches a review from the remote service and caches its raw JSON under the review id. It then
 * decodes that JSON into ReviewMpContent.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.normalize.LevelJsonType
import kotlinx.serialization.json.decodeFromJsonElement

internal suspend fun innerGetMpReview(reviewId: String): ReviewMpContent {
    val resp = MpRemoteService.getReviewMpInfo(reviewId)
    // The cache write comes before decoding, so the raw JSON is kept even if decoding throws.
    LevelJsonType.jsonTypeReview.upsert(reviewId, resp.review)
    logger.debug("MpService", "innerGetMpReview: ${resp.review} resp ${resp.review}")
    return KotlinxSerializer.defaultJson.decodeFromJsonElement<ReviewMpContent>(resp.review)
}
