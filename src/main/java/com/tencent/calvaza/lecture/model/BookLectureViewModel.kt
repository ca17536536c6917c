/*
 * Loads, on background schedulers, the paid lecture list and a list of reviews for the listening
 * screen and publishes each through LiveData. getLectureList posts an empty list first, then posts
 * a local read, then syncs with the server and posts a second local read, so observers can see up
 * to three emissions per request. loadReviews publishes the requested review first and then
 * appends story-feed reviews from the database, syncing more feeds when fewer than 20 are stored.
 * _bookId and _userVid remember the last request so that a repeat with results already cached only
 * re-posts them.
 */
package com.tencent.calvaza.lecture.model

import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.home.storyFeed.model.StoryFeedService
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog

import rx.Observable

class BookLectureViewModel(application: Application) : ChapterReviewListViewModel(application) {

    private val _TAG = BookLectureViewModel::class.java.simpleName
    private var _bookId: String = ""
    private var _userVid: String = ""
    private val _payLectureList = MutableLiveData<List<PayLectureWithExtra>>()
    private val _reviewList = MutableLiveData<List<ReviewWithExtra>>()

    val payLectureWithExtraList: LiveData<List<PayLectureWithExtra>>
        get() = _payLectureList

    val reviewList: LiveData<List<ReviewWithExtra>>
        get() = _reviewList

    var network: Boolean = false

    /**
     * An empty id emits null at once. Otherwise the review is read locally; if it is missing, it
     * is loaded by id and then read locally again, which can still give null.
     */
    private fun getCurReview(reviewId: String): Observable<ReviewWithExtra?> {
        return if (reviewId.isEmpty()) {
            Observable.just(null)
        } else {
            Observable.fromCallable {
                WRKotlinService.of(SingleReviewService::class.java)
                        .getReviewWithoutRelated(reviewId)
            }.flatMap { extra ->
                if (extra == null) {
                    WRKotlinService.of(SingleReviewService::class.java)
                            .loadReviewByReviewId(reviewId).map {
                                WRKotlinService.of(SingleReviewService::class.java)
                                        .getReviewWithoutRelated(reviewId)
                            }
                } else {
                    Observable.just(extra)
                }
            }
        }
    }

    private fun getLocalLectureList(bookId: String, userVid: String, network: Boolean) {
        // This is read on the calling thread before the zip is subscribed, so every item built
        // below shares this one snapshot.
        val offlineLecture = WRKotlinService
                .of(OfflineService::class.java)
                .getOfflineLecture(bookId, userVid)
        // zip pairs the bought-review list with the book's lecture record, and each bought review
        // is copied into a PayLectureWithExtra that is enriched with offline state and last play
        // time.
        Observable.zip(
                WRKotlinService.of(LectureReviewService::class.java)
                        .getBuyReviewList(bookId, userVid),
                WRKotlinService.of(LectureReviewService::class.java)
                        .getBookLectureRecord(bookId, userVid))
        { payLectures, record ->
            val list = mutableListOf<PayLectureWithExtra>()
            payLectures.forEach {
                list.add(PayLectureWithExtra().apply {
                    cloneFrom(it)
                    prepareLectureExtra(offlineLecture)
                    updateLastPlayTime(record)
                })
            }
            // This is true when the list follows a server sync and false for the local-only read,
            // and it is set just before that list is posted.
            this.network = network
            _payLectureList.postValue(list)
        }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    /**
     * Both success and failure re-read the local list with network true, so the screen refreshes
     * with whatever is stored even when the sync fails.
     */
    private fun syncLectureList(bookId: String, userVid: String) {
        val subscription = WRKotlinService.of(PayService::class.java).syncLectureReviewList(bookId, userVid)
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    getLocalLectureList(bookId, userVid, true)
                }, {
                    getLocalLectureList(bookId, userVid, true)
                    WRLog.log(Log.ERROR, _TAG, "getLocalLectureList failed", it)
                })
        addSubscription(subscription)
    }

    fun getLectureList(bookId: String, userVid: String) {
        // The cache is used only when the book and user match the last call and the stored list is
        // non-empty; an empty list always triggers a reload.
        if ((_bookId == bookId && _userVid == userVid)
                && _payLectureList.value?.isNotEmpty() == true) {
            _payLectureList.postValue(_payLectureList.value)
            return
        }
        _bookId = bookId
        _userVid = userVid
        // Clears the previous result so observers do not keep showing another book's lectures
        // while loading.
        _payLectureList.postValue(emptyList())
        getLocalLectureList(bookId, userVid, false)
        syncLectureList(bookId, userVid)
    }

    fun loadReviews(curReviewId: String) {
        var reviews = mutableListOf<ReviewWithExtra>()
        // If the current review is found, it is posted alone right away, so it appears before the
        // feed arrives.
        getCurReview(curReviewId).map {
            if (it != null) {
                reviews.add(it)
                _reviewList.postValue(reviews)
            }
        }.flatMap {
            WRKotlinService.of(StoryFeedService::class.java)
                    .getReviewListFromDb(true, 20, curReviewId)
                    .flatMap {
                        // Fewer than 20 stored, e.g. 12, triggers a sync of 20 feeds and a
                        // re-query. If that re-query returns nothing, the query is repeated with
                        // false and a null review id.
                        if (it.size < 20) {
                            WRKotlinService.of(StoryFeedService::class.java)
                                    .syncStoryFeeds(20, false)
                                    .flatMap {
                                        WRKotlinService.of(StoryFeedService::class.java)
                                                .getReviewListFromDb(true, 20, curReviewId)
                                    }
                                    .flatMap {
                                        if (it.isEmpty()) {
                                            WRKotlinService.of(StoryFeedService::class.java)
                                                    .getReviewListFromDb(false, 20, null)
                                        } else {
                                            Observable.just(it)
                                        }
                                    }
                        } else {
                            Observable.just(it)
                        }
                    }
        }.subscribeOn(WRSchedulers.background())
                .subscribe({ reviewList ->
                    reviews.addAll(reviewList)
                    // Drops entries whose id is null or empty. distinctBy keeps the first
                    // occurrence, so the current review stays at the head even if the feed returns
                    // it again.
                    reviews = reviews
                            .filter { !it.reviewId.isNullOrEmpty() }
                            .distinctBy { it.reviewId }
                            .toMutableList()
                    _reviewList.postValue(reviews)
                }, {
                    // On error the failure is only logged, and _reviewList keeps whatever was
                    // posted before.
                    WRLog.log(Log.ERROR, _TAG, "get reviews error: $it")
                })
    }

}
