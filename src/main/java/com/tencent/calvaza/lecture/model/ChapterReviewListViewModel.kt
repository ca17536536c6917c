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
import rx.Subscription

open class ChapterReviewListViewModel(application: Application) : ReviewDetailViewModel(application) {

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
     * Stops any sync or load still running when the model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        syncSubscription?.unsubscribe()
        loadSubscription?.unsubscribe()
    }

    fun postArticleSavedData(save: Boolean) {
        _mpArticleSavedLiveData.postValue(save)
    }


}
