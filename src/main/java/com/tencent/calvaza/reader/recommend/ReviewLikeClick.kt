/*
 * Toggles the like on a review. It updates the review object's isLike and likesCount, sends the
 * matching request in a coroutine, updates the Compose states the UI reads, and logs a like or
 * unlike event. The branch is chosen by review.isLike, not by the isLike state.
 */
package com.tencent.calvaza.reader.recommend

import androidx.compose.runtime.MutableState
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReviewLikeClick(
    val review: Review,
    val scope: CoroutineScope,
    val isLike: MutableState<Boolean>,
    val likesCount: MutableState<Int>,
    val fragment: RecommendListFragment,
) : () -> Unit {
    override fun invoke() {
        // Already-liked reviews take the else branch and are unliked; likeReview gets false for a
        // like and true for an unlike.
        if (!review.isLike) {
            review.isLike = true
            review.likesCount = review.likesCount + 1
            // The request is launched and not awaited, so the state updates and the log happen at
            // once whatever the request's outcome.
            scope.launch {
                WRKotlinService.of(SingleReviewService::class.java).likeReview(review, false)
            }
            isLike.value = true
            likesCount.value = (review.likesCount + 1)
            BusLog.Recommend.like.report("book_id:${fragment.bookId}&review_id:${review.reviewId}")
        } else {
            review.isLike = false
            // The stored count never drops below zero, so unliking at a count of 0 leaves it at 0.
            review.likesCount = (review.likesCount - 1).coerceAtLeast(0)
            scope.launch {
                WRKotlinService.of(SingleReviewService::class.java).likeReview(review, true)
            }
            isLike.value = false
            likesCount.value = (review.likesCount - 1)
            BusLog.Recommend.unlike.report("book_id:${fragment.bookId}&review_id:${review.reviewId}")
        }
    }
}
