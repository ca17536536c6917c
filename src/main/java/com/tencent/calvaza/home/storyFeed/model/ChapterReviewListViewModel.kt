/*
 * Holds the reviews of one book chapter for a screen and publishes them through
 * chapterDataLiveData as ChapterData, a list plus an error flag. The list is read from device
 * storage on a background scheduler. A server sync leads to a fresh local read only when it
 * reports a change, so every list that gets posted comes from that local read. Each of the two Rx
 * subscriptions is replaced when its method is called again and is dropped in onCleared. Likes on
 * the review open in the detail view go to the parent class, while likes on other reviews re-post
 * the current list.
 */
package com.tencent.calvaza.home.storyFeed.model

import android.app.Application
import android.util.Log
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.review.domain.RangedReview
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.bookReviewListService
import com.tencent.calvaza.util.reviewListService
import com.tencent.calvaza.viewModel.ReviewDetailViewModel
import rx.Observable
import rx.Subscription

@StabilityInferred(parameters = 0)
open class ChapterReviewListViewModel(application: Application) : ReviewDetailViewModel(application) {

    private val TAG = "ChapterReviewListVM"
    private var syncSubscription: Subscription? = null
    /**
     * Receives the chapter review passed to the ChapterFakeReview overload of afterLikeReview.
     */
    private val _chapterReviewLiveData = MutableLiveData<ChapterFakeReview>()
    private var loadSubscription: Subscription? = null

    /**
     * Backs chapterDataLiveData; after an error it still holds the last loaded list, with isError
     * set to true.
     */
    private val _chapterDataLiveData = MutableLiveData<ChapterData>()

    val chapterDataLiveData: LiveData<ChapterData>
        get() = _chapterDataLiveData

    // Reviews of the chapter loaded so far; 0 before the list loads or after a failed load.
    val chapterReviewCount: Int
        get() = _chapterDataLiveData.value?.data?.size ?: 0

    override fun afterLikeReview(
        review: Review,
        fromOldToNew: Boolean,
        likeView: View?,
    ) {
        // The review open in the detail view is handled entirely by the parent class; any other
        // review from the chapter list is liked here instead.
        if (currentReview?.reviewId == review.reviewId) {
            super.afterLikeReview(review, fromOldToNew, likeView)
            return
        }

        val subscription = doLike(review, likeView)
        addSubscription(subscription)
        // Posting the same ChapterData again, unchanged, makes observers run and redraw from it;
        // nothing is posted while no list has loaded.
        val value = _chapterDataLiveData.value
        if (value?.data != null) {
            _chapterDataLiveData.postValue(value)
        }
    }

    override fun afterLikeReview(
        chapterReview: ChapterFakeReview,
        fromOldToNew: Boolean,
        likeView: View?,
    ) {
        // Only posts the chapter review; this overload sends no like request.
        _chapterReviewLiveData.postValue(chapterReview)
    }

    /**
     * Unsubscribing here stops the load and sync callbacks from posting to a model that has been
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        syncSubscription?.unsubscribe()
        loadSubscription?.unsubscribe()
    }

    /**
     * Posts the reviews of the chapter stored on this device. A newer call drops the answer of an
     * older one still running; a failed read keeps the reviews shown so far and flags the error.
     */
    fun loadLocalChapterReviewsData(bookId: String, chapterUid: Int) {
        loadSubscription?.unsubscribe()
        loadSubscription = Observable.fromCallable<List<RangedReview>> {
            reviewListService().getReviewListInBookChapter(bookId, chapterUid)
        }.subscribeOn(WRSchedulers.background())
                .subscribe({
                    _chapterDataLiveData.postValue(ChapterData(it, false))
                }, {
                    WRLog.log(Log.ERROR, TAG, "loadLocalChapterReviewsData failed bookId:$bookId chapterUid:$chapterUid", it)
                    // The earlier list is kept: if 5 reviews were shown, the error value still
                    // carries them, so chapterReviewCount stays 5.
                    _chapterDataLiveData.postValue(ChapterData(_chapterDataLiveData.value?.data, true))
                })
    }

    /**
     * Fetches the chapter's reviews from the server; when anything changed, the stored reviews
     * are read again and posted. A failure is posted as an error over the reviews shown so far.
     */
    fun syncChapterReviewsData(bookId: String, chapterUid: Int) {
        // A sync still running for an earlier call is cancelled, so only the latest call's result
        // is acted on.
        syncSubscription?.unsubscribe()
        syncSubscription = bookReviewListService().syncChapterReview(bookId, chapterUid)
                .subscribeOn(WRSchedulers.background())
                .subscribe({ changed ->
                    if (changed) {
                        // When nothing changed, nothing is posted and the current list stays as it
                        // is.
                        loadLocalChapterReviewsData(bookId, chapterUid)
                    }
                }, {
                    WRLog.log(Log.ERROR, TAG, "syncChapterReviewsData failed bookId:$bookId chapterUid:$chapterUid", it)
                    _chapterDataLiveData.postValue(ChapterData(_chapterDataLiveData.value?.data, true))
                })
    }

    /**
     * Sets the collected flag on the current review, tells listeners it changed and saves it
     * asynchronously; does nothing when there is no current review.
     */
    fun postArticleSavedData(save: Boolean) {
        (currentReview)?.also {
            it.isCollected = save
            notifyReviewChanged(it)
            WRKotlinService.of(SingleReviewService::class.java).saveReviewAsync(it)
        }
    }

    @StabilityInferred(parameters = 0)
    class ChapterData(val data: List<RangedReview>?, val isError: Boolean)
}
