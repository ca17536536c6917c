/*
 * Builds a new review value from a fetched page of likes. It copies the original review, saves the
 * likes already held followed by the fetched ones to the database, and stores the result's likes
 * as user ids in the key-value record.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.domain.RichDataReviewItem

import java.util.ArrayList

import rx.functions.Func1

internal class LoadMoreReviewLikesMapper(private val outer: LoadMoreReviewLikesFromNetwork) : Func1<RichDataReviewItem?, ReviewWithExtra> {
    override fun call(t: RichDataReviewItem?): ReviewWithExtra {
        val result = ReviewWithExtra()
        result.cloneFrom(outer.review)
        val likes = t!!.likes
        // A reply with no like list returns an unchanged copy and stores nothing.
        if (likes != null) {
            val review = Review()
            review.reviewId = outer.review.reviewId
            review.likes = t.likes
            // Likes already held go in front of the fetched ones. For example, 2 held and 3
            // fetched save a list of 5, old likes first.
            review.likes.addAll(0, outer.review.likes)
            review.updateOrReplaceAll(outer.service.writableDatabase)
            result.likes = likes.toMutableList()
            val reviewFactor = KVReviewRelatedFactor(outer.review.id)
            val likes = result.likes
            // The key-value like list is rebuilt from result.likes by user id. A like with a null
            // user id throws here.
            reviewFactor.likes = ArrayList(likes.map { it.userVid!! })
            reviewFactor.update()
        }
        return result
    }
}
