/*
 * View model for the review detail screen. It reads reviews through SingleReviewService and
 * performs a pending automatic like once the review arrives from the database. It follows reviewId
 * when a network add replaces the old id with a new one. It also loads the count of the book's
 * wonderful-review list once per book id, publishing it through wonderfulCountLiveData.
 */
package com.tencent.calvaza.review.detail.view

import android.app.Application
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.bookreviewlistservice.model.WonderfulBookReviewList
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

class RichReviewDetailViewModel(application: Application) : ReviewDetailViewModel(application) {
    /**
     * While true, the next review loaded from the database gets liked if it is not already, and
     * the flag is then cleared.
     */
    var shouldAddLike = false
    var reviewId = ""
    private val _wonderfulCountLiveData = MutableLiveData<Int?>()
    val wonderfulCountLiveData: LiveData<Int?>
        get() = _wonderfulCountLiveData

    override fun getLocalReview(reviewId: String): ReviewWithExtra? {
        return WRKotlinService.of<SingleReviewService>().getSimpleReview(reviewId, 0, 0, true, false)
    }

    override fun like(inputReview: Review?, fromOldToNew: Boolean, likeView: View?) {
        // While an automatic like is pending, mark the review as not liked so the action adds a like
        if (shouldAddLike) {
            inputReview?.setIsLike(false)
        }
        super.like(inputReview, fromOldToNew, likeView)
    }

    private var loadedWonderfulCountBookId = ""
    fun loadWonderfulCountOnce(bookId: String) {
        // A repeated call for the same book returns at once. The id is recorded before the
        // request, so a failed load, whose error is ignored, is not retried for that book.
        if (loadedWonderfulCountBookId == bookId) return
        loadedWonderfulCountBookId = bookId
        val listInfoId = WonderfulBookReviewList.generateListInfoId(bookId)
        WRKotlinService.of<ListInfoService>()
                .getListInfoNotNull(listInfoId)
                .map {
                    // Only the list's total count is published, posted from the background
                    // scheduler through postValue.
                    it.totalCount
                }
                .subscribeOn(WRSchedulers.background())
                .subscribe({ count ->
                    _wonderfulCountLiveData.postValue(count)
                }, {})
                .run {
                    // The subscription is handed to addSubscription instead of being dropped.
                    addSubscription(this)
                }
    }

    override fun networkReviewAdd(oldReviewId: String, review: Review, requestId: String?) {
        super.networkReviewAdd(oldReviewId, review, requestId)
        // If the replaced review is the one on screen, for example a local id swapped for the
        // server's, the new id is adopted and the review reloaded from local storage.
        if (oldReviewId == reviewId) {
            reviewId = review.reviewId
            loadLocalReview(reviewId)
        }
    }

    override fun onReviewLoadedFromDb(review: ReviewWithExtra?): ReviewWithExtra? {
        if (review != null && shouldAddLike) {
            // The flag is cleared before liking so a later reload does not like again; a review
            // that is already liked is left unchanged.
            shouldAddLike = false
            if (!review.getIsLike()) {
                like(review, false)
            }
        }
        return review
    }
}
