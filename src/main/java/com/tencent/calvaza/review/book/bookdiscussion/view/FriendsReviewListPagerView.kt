/*
 * Specializes the review pager for friends' discussion of one book. Reviews are read from the
 * local DB and synced through a friends-only service call. When the list starts with a review that
 * belongs to no chapter, it is prefixed with a "点评" chapter header, and that header is removed
 * again once deletes leave it empty. Paging before and after is switched off: both load
 * observables only hide the paging indicator and emit an empty list, and both subscribers clear
 * the loading flags. The server total count is read from list info and handed to the page handler
 * through the listener's onBindAdapter.
 */
package com.tencent.calvaza.review.book.bookdiscussion.view

import android.content.Context
import android.util.Log

import com.tencent.calvaza.bookreviewlistservice.model.FriendsBookReviewList
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.domain.ReviewListResult
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.item.ReviewLocation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.util.WRLog

import java.util.concurrent.Future

import rx.Observable
import rx.Subscriber

class FriendsReviewListPagerView(
        context: Context,
        config: ReviewListPagerView.Config,
        initReview: Future<List<ReviewWithExtra>>?
) : ReviewListPagerView(context, config, initReview) {

    /**
     * A null or empty list is neither given a header nor passed to the parent filter.
     */
    override fun filterReviewList(reviewList: MutableList<ReviewWithExtra>?) {
        if (reviewList != null && reviewList.size > 0) {
            val firstReview = reviewList[0]
            // The header is added only when the first item is a plain review with no chapter
            // index, so [review(idx=null), …] becomes [点评, review, …], while a list already headed
            // by a chapter item is left as it is.
            if (!ReviewUIHelper.isChapterItem(firstReview)
                    && firstReview.getChapterIdx().isNullOrEmpty()) {
                // Add "点评" placeholder in reviewList
                reviewList.add(0, ReviewUIHelper.createChapterItemReview(null, null, "点评", null))
            }
            super.filterReviewList(reviewList)
        }
    }

    /**
     * Reviews in this list are tagged with the friends-discussion location, and forward logging
     * does nothing.
     */
    override fun generateReviewUIConfig(): ReviewUIConfig {
        return object : ReviewUIConfig {
            override fun getReviewLocation(): ReviewLocation {
                return ReviewLocation.REVIEW_DISCUSSION_FRIENDS
            }

            override fun logReviewForward() {
            }
        }
    }

    override fun getReviewListFromDB(): Observable<List<ReviewWithExtra>> {
        return mBookReviewListService.getFriendsDiscussReviewListFromDB(config.bookId)
    }

    override fun getReviewListLoadAfterObservable(): Observable<List<ReviewWithExtra>> {
        // On subscription, this schedules hiding the "has after" indicator and returns an empty
        // list, so no later page is ever fetched.
        return Observable.fromCallable<List<ReviewWithExtra>> {
            runAfterAnimation(Runnable {
                mReviewListAdapter?.setShowHasAfter(false)
            })
            ArrayList<ReviewWithExtra>()
        }
    }

    override fun getReviewListLoadAfterSubscriber(): Subscriber<List<ReviewWithExtra>> {
        return object : Subscriber<List<ReviewWithExtra>>() {
            override fun onCompleted() {

            }

            /**
             * On failure, the adapter is marked as failed to load the next page, deferred through
             * runAfterAnimation like the other load-after updates.
             */
            override fun onError(e: Throwable) {
                runAfterAnimation(Runnable {
                    mReviewListAdapter?.setLoadingAfter(false)
                    mReviewListAdapter?.setLoadAfterFail(true)
                    mReviewListAdapter?.notifyDataSetChanged()
                })
            }

            /**
             * A non-empty result replaces mReviewList wholesale rather than appending to it. An
             * empty one turns off the "has after" indicator.
             */
            override fun onNext(reviewWithExtras: List<ReviewWithExtra>) {
                if (!reviewWithExtras.isEmpty()) {
                    runAfterAnimation(Runnable {
                        mReviewListAdapter?.setLoadingAfter(false)
                        mReviewList = reviewWithExtras.toMutableList()
                        mReviewListAdapter?.refreshReviewList(mReviewList)
                    })
                } else {
                    runAfterAnimation(Runnable {
                        mReviewListAdapter?.setLoadingAfter(false)
                        mReviewListAdapter?.setShowHasAfter(false)
                        mReviewListAdapter?.notifyDataSetChanged()
                    })
                }
            }
        }
    }

    override fun getReviewListLoadBeforeObservable(): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable<List<ReviewWithExtra>> {
            runAfterAnimation(Runnable {
                mReviewListAdapter?.setShowHasBefore(false)
            })
            ArrayList<ReviewWithExtra>()
        }
    }

    override fun getReviewListLoadBeforeSubscriber(): Subscriber<List<ReviewWithExtra>> {
        return object : Subscriber<List<ReviewWithExtra>>() {
            override fun onCompleted() {

            }

            /**
             * Unlike the load-after subscriber, these updates run at once rather than through
             * runAfterAnimation. Success and failure end the same way: no more "has before" and
             * loading cleared.
             */
            override fun onError(e: Throwable?) {
                mReviewListAdapter?.setShowHasBefore(false)
                mReviewListAdapter?.setLoadingBefore(false)
                mReviewListAdapter?.notifyDataSetChanged()
            }

            override fun onNext(reviewWithExtras: List<ReviewWithExtra>?) {
                mReviewListAdapter?.setShowHasBefore(false)
                mReviewListAdapter?.setLoadingBefore(false)
                mReviewListAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun getSyncReviewListObservable(): Observable<ReviewListResult> {
        return mBookReviewListService.syncFriendsBookReviewList(config.bookId)
    }

    /**
     * The header is pruned before super.refreshFilterAfterDelete runs, so the parent works on the
     * list after pruning. For example, [点评, review(idx=null)] keeps the header, [点评] alone or [点评,
     * chapter item, …] drops it, and [点评, review(idx="3")] also drops it.
     */
    override fun refreshFilterAfterDelete(chapterIdx: String) {
        if (!mReviewList.isEmpty()) {
            val review = mReviewList[0]
            if (ReviewUIHelper.isChapterItem(review) && "点评" == review.getChapterTitle()) {
                // In friend mode, there should be "点评" in the chapter filter.
                if (mReviewList.size == 1) {
                    mReviewList.removeAt(0)
                } else if (!ReviewUIHelper.isChapterItem(mReviewList[1])) {
                    if (mReviewList[1].getChapterIdx().isNullOrEmpty()) {
                        // Next review is not chapter and does not belong to any chapter. Remove the "点评"
                        mReviewList.removeAt(0)
                    }
                } else {
                    // Next item is a chapter item, so the "点评" item has no reviews left
                    mReviewList.removeAt(0)
                }
            }
        }
        super.refreshFilterAfterDelete(chapterIdx)
    }

    override fun updateServerTotalCount() {
        // Without an adapter or a listener, nothing is fetched and the shown count stays as it
        // was.
        if (mReviewListAdapter != null && config.reviewListPagerListener != null) {
            val observable = WRKotlinService
                    .of(ListInfoService::class.java)
                    .getListInfoNotNull(FriendsBookReviewList.generateListInfoId(config.bookId))
                    .map { listInfo -> listInfo.totalCount }
            config.reviewListPagerListener!!.onBindAdapter<Int>(observable, object : Subscriber<Int>() {
                override fun onCompleted() {

                }

                override fun onError(throwable: Throwable) {
                    // Errors are only logged, so the displayed count is left unchanged.
                    WRLog.log(Log.ERROR, TAG, "updateServerTotalCount onError", throwable)
                }

                override fun onNext(totalCount: Int) {
                    reviewPageViewHandler?.updateReviewCount(totalCount)
                }
            })
        }
    }

    companion object {
        private val TAG = "FriendsReviewListPagerView"
    }
}
