/*
 * Turns one fetched page of comments into a new review value. It copies the original review, marks
 * and normalizes the fetched comments, and saves them to the database. It then appends them to the
 * copy and stores the copy's full comment id list in the key-value record.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.domain.RichDataReviewItem

import java.util.ArrayList
import java.util.Date

import rx.functions.Func1

internal class LoadMoreReviewCommentsMapper(private val outer: LoadMoreReviewCommentsFromNetwork) : Func1<RichDataReviewItem?, ReviewWithExtra> {
    override fun call(t: RichDataReviewItem?): ReviewWithExtra {
        val result = ReviewWithExtra()
        result.cloneFrom(outer.review)
        val comments = t!!.comments
        // A reply with no comment list returns an unchanged copy and stores nothing.
        if (comments != null) {
            val review = Review()
            review.reviewId = outer.review.reviewId
            review.comments = comments
            review.comments.forEach { comment ->
                comment.isDetailList = true
                // A missing or non-positive top time becomes Date(0). For example, null gives 0, 0
                // <= 0 holds, so Date(0) is set. A time of 5000 is kept.
                if (comment.top?.time ?: 0L <= 0L) {
                    comment.top = Date(0)
                }
            }
            review.updateOrReplaceAll(outer.service.writableDatabase)
            result.comments.addAll(review.comments)
            val commentFactor = KVReviewRelatedFactor(outer.review.id)
            val comments = result.comments
            // The stored id list is rebuilt from all comments on the result after the append,
            // replacing the list already stored. A comment with a null id throws here.
            commentFactor.comments = ArrayList(comments.map { it.commentId!! })
            commentFactor.update()
        }
        return result
    }
}
