/*
 * Adds or removes one user id in a review record's two like lists, then stages the record in a
 * write batch supplied by the caller.
 */
package com.tencent.calvaza.review.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor

internal class LikeChapterReviewUpdate(private val isUnlike: Boolean, private val myself: String) : (KVReviewRelatedFactor, SimpleWriteBatch) -> Unit {

    override fun invoke(domain: KVReviewRelatedFactor, batch: SimpleWriteBatch) {
        val likesForList = domain.likesForList
        if (isUnlike) {
            // Unliking when the id is absent leaves the list unchanged.
            likesForList.remove(myself)
        } else {
            // A new like goes at index 0, so the most recent liker is listed first.
            likesForList.add(0, myself)
        }
        domain.likesForList = likesForList

        val likes = domain.likes
        if (isUnlike) {
            likes.remove(myself)
        } else {
            likes.add(0, myself)
        }
        domain.likes = likes
        domain.update(batch)
    }

}
