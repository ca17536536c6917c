package com.tencent.calvaza.lecture.model

import android.app.Application
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.review.domain.RangedReview
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.viewModel.ReviewDetailViewModel
import android.util.Log
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.bookReviewListService
import com.tencent.calvaza.util.reviewListService
import rx.Observable
import rx.Subscription

open class ChapterReviewListViewModel(application: Application) : ReviewDetailViewModel(application) {

    private val TAG = "ChapterReviewListVM"

    private var syncSubscription: Subscription? = null

    private var loadSubscription: Subscription? = null

    private val _chapterDataLiveData = MutableLiveData<ChapterData>()

    private val _mpArticleSavedLiveData = MutableLiveData<Boolean>()

    val mpArticleSavedLiveData: LiveData<Boolean>
        get() = _mpArticleSavedLiveData


    val chapterDataLiveData: LiveData<ChapterData>
        get() = _chapterDataLiveData

    class ChapterData(val data: List<RangedReview>?, val isError: Boolean)

    override fun afterCommentReview(review: Review, comment: Comment, repost: Boolean) {
        super.afterCommentReview(review, comment, repost)
        KVLog.LectureList.PlayDetail_Comment.report()
    }

    override fun afterLikeReview(review: Review, fromOldToNew: Boolean, likeView: View?) {
        if (review.isLike) {
            KVLog.LectureList.PlayDetail_Like.report()
        }
        // Only the review on the detail page takes the parent path. Any other review is liked
        // here.
        if (currentReview?.reviewId == review.reviewId) {
            super.afterLikeReview(review, fromOldToNew, likeView)
        } else {
            // Re-posting the unchanged chapter data makes observers rebind the list.
            addSubscription(doLike(review, likeView))
            chapterDataLiveData.value?.let {
                _chapterDataLiveData.postValue(it)
            }
        }
    }

    override fun afterRepostReview(review: ReviewWithExtra) {
        super.afterRepostReview(review)
        KVLog.LectureList.PlayDetail_Repost.report()
    }

    override fun afterLikeReview(chapterReview: ChapterFakeReview, fromOldToNew: Boolean, likeView: View?) {
        if (chapterReview.isLike) {
            KVLog.LectureList.PlayDetail_Like.report()
        }
        // Observers of the chapter review hear of the change before the parent handles it.
        _chapterReviewLiveData.postValue(chapterReview)
        super.afterLikeReview(chapterReview, fromOldToNew, likeView)
    }

    fun onChapterReviewDeleted(reviewId: String) {
        // Does nothing before data exists. Otherwise it drops every entry with that id and clears
        // the error flag. Uses value =, so it must run on the main thread.
        _chapterDataLiveData.value?.data?.let { data ->
            _chapterDataLiveData.value = ChapterData(data.filter { it.reviewId != reviewId }, false)
        }
    }

    private val _chapterReviewLiveData = MutableLiveData<ChapterFakeReview>()

    /**
     * The chapter taken as a review (its likes and comments), posted by loadChapterReviewData and
     * again after each like.
     */
    val chapterReviewLiveData: LiveData<ChapterFakeReview>
        get() = _chapterReviewLiveData

    // Reviews of the chapter loaded so far; 0 before the list loads or after a failed load.
    val chapterReviewCount: Int
        get() = _chapterDataLiveData.value?.data?.size ?: 0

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
                    _chapterDataLiveData.postValue(ChapterData(_chapterDataLiveData.value?.data, true))
                })
    }

    /**
     * Fetches the chapter's reviews from the server; when anything changed, the stored reviews
     * are read again and posted. A failure is posted as an error over the reviews shown so far.
     */
    fun syncChapterReviewsData(bookId: String, chapterUid: Int) {
        syncSubscription?.unsubscribe()
        syncSubscription = bookReviewListService().syncChapterReview(bookId, chapterUid)
                .subscribeOn(WRSchedulers.background())
                .subscribe({ changed ->
                    if (changed) {
                        loadLocalChapterReviewsData(bookId, chapterUid)
                    }
                }, {
                    WRLog.log(Log.ERROR, TAG, "syncChapterReviewsData failed bookId:$bookId chapterUid:$chapterUid", it)
                    _chapterDataLiveData.postValue(ChapterData(_chapterDataLiveData.value?.data, true))
                })
    }

    /**
     * Shows what this device holds for the chapter at once: its review list, and the chapter taken
     * as a review (posted only when stored). syncChapterReviewsData brings the server's changes.
     */
    fun loadChapterReviewData(bookId: String, chapterUid: Int) {
        loadLocalChapterReviewsData(bookId, chapterUid)
        addSubscription(Observable.fromCallable<ChapterFakeReview?> {
            bookReviewListService().getChapterFakeReview(bookId, chapterUid)
        }.subscribeOn(WRSchedulers.background())
                .subscribe({ chapterReview ->
                    if (chapterReview != null) {
                        _chapterReviewLiveData.postValue(chapterReview)
                    }
                }, {
                    WRLog.log(Log.ERROR, TAG, "loadChapterReviewData failed bookId:$bookId chapterUid:$chapterUid", it)
                }))
    }

    /**
     * Posts whether the article of [review] is saved: its stored flag first, then the flag of the
     * review as loaded again from the server (a failed load keeps the first answer).
     */
    fun syncMpArticleSavedInfo(review: ReviewWithExtra) {
        val reviewId = review.reviewId
        _mpArticleSavedLiveData.postValue(review.isCollected)
        addSubscription(WRKotlinService.of(SingleReviewService::class.java).loadReviewByReviewId(reviewId)
                .map { it?.isCollected ?: review.isCollected }
                .subscribeOn(WRSchedulers.background())
                .subscribe({ saved ->
                    _mpArticleSavedLiveData.postValue(saved)
                }, {
                    WRLog.log(Log.ERROR, TAG, "syncMpArticleSavedInfo failed reviewId:$reviewId", it)
                }))
    }

    /**
     * Stops any sync or load still running when the model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        syncSubscription?.unsubscribe()
        loadSubscription?.unsubscribe()
    }

    open fun postArticleSavedData(save: Boolean) {
        _mpArticleSavedLiveData.postValue(save)
    }


}
