/*
 * Pages a book's reviews chapter by chapter: each step picks a neighbouring chapter from the
 * book's chapter list, syncs that chapter's reviews from the server, and then reads them from the
 * local database within a sort-factor window. The first load starts at the chapter of the first
 * visible row. Forward and backward loads step past the last and first loaded reviews, and
 * lastAfterIndex and lastBeforeIndex keep a chapter index from being requested twice. The
 * subscribers merge results into mReviewList after the running animation, and clear the has-before
 * or has-after flags once the first or last chapter is reached. A chapter sync must finish before
 * the chapters future is rebuilt, so later lookups see the synced list.
 */
package com.tencent.calvaza.review.book.bookdiscussion.view

import android.content.Context
import android.util.Log
import com.tencent.calvaza.bookreviewlistservice.model.WonderfulBookReviewList
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.feature.review.WonderfulReviewListOrder
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.domain.ReviewListResult
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.item.ReviewItemShare
import com.tencent.calvaza.review.view.item.ReviewLocation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.ui.base.WRFuture
import com.tencent.calvaza.ui.LoadMoreItemView
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.Future
import rx.Observable
import rx.Subscriber

class WonderfulReviewListPagerView(context: Context, config: ReviewListPagerView.Config, future: Future<List<ReviewWithExtra>>?) : ReviewListPagerView(context, config, future) {
    /**
     * Future of the book's chapter list, read off the main thread inside fromCallable and on the
     * UI side by the subscribers; it is replaced after each chapter sync so later reads go through
     * the service again.
     */
    var chapters = initChapters();

    /**
     * Lowest chapter index already loaded backwards; MAX_VALUE means none yet, so the first
     * backward load uses the computed index unchanged.
     */
    private var lastBeforeIndex = Integer.MAX_VALUE;
    /**
     * Highest chapter index already loaded forwards; MIN_VALUE plus one still fits in an Int, so
     * the first forward load uses the computed index.
     */
    private var lastAfterIndex = Integer.MIN_VALUE;
    /**
     * Chapter uid used when no row is visible; a negative last-read uid becomes 0, which sends
     * getReviewListFromDB down the query that has no chapter.
     */
    private var currentUid = if (config.lastReadChapterUid<0) 0 else config.lastReadChapterUid;

    /**
     * Each call builds a new future whose init asks ChapterService for the chapters of
     * config.bookId, passing false.
     */
    private fun initChapters(): WRFuture<List<Chapter>> {
        return object : WRFuture<List<Chapter>>() {
            override fun init(): List<Chapter> {
                return WRKotlinService.of(ChapterService::class.java).getChapters(config.bookId,false);
            }
        }
    }

    // Sort key: chapter index weighted by chapterSortFactor, plus the start of the review's range
    private val currentReviewListFirstItemSortFactor: Long
        get() {
            // An empty list yields Long.MAX_VALUE, so callers that subtract one still get a huge
            // upper bound.
            var sortFactor = Long.MAX_VALUE;
            if (mReviewList.isEmpty()){
                return sortFactor;
            }
            mReviewList.first().let {
                // Only the part before the first dash counts, so a range of "120-180" in chapter
                // index "3" gives 3 * chapterSortFactor + 120.
                var start = if (it.range.isNullOrEmpty()) 0 else it.range.split("-")[0].toInt();
                var chapterIdx = if (it.chapterIdx.isNullOrEmpty()) 0 else it.chapterIdx.toInt();
                sortFactor =  (chapterIdx * WonderfulBookReviewList.chapterSortFactor).toLong() + start;
                return sortFactor
            }
        }

    /**
     * Same key as the first-item factor but taken from the last review; forward loads read from
     * one past it.
     */
    private val currentReviewListLastItemSortFactor: Long
        get() {
            var sortFactor = Long.MAX_VALUE;
            if (mReviewList.isEmpty()){
                return sortFactor;
            }

            mReviewList.last().let {
                var start = if (it.range.isNullOrEmpty()) 0 else it.range.split("-")[0].toInt();
                var chapterIdx = if (it.chapterIdx.isNullOrEmpty()) 0 else it.chapterIdx.toInt();
                sortFactor =  (chapterIdx * WonderfulBookReviewList.chapterSortFactor).toLong() + start;
                return sortFactor
            }
        }

    /**
     * Ascending order, not reversed.
     */
    class WonderfulReviewListEquence : WonderfulReviewListOrder {
        override val isReverse: Boolean
            get() = false

        override val order: String
            get() = "ASC"
    }

    /**
     * Descending order, reversed.
     */
    class WonderfulReviewListReverse : WonderfulReviewListOrder {
        override val isReverse: Boolean
            get() = true

        override val order: String
            get() = "DESC"
    }

    /**
     * Tags items with the discussion location, shares only the user's own reviews, and does
     * nothing when a forward is logged.
     */
    override fun generateReviewUIConfig(): ReviewUIConfig {
       return object : ReviewUIConfig {
            override fun getReviewLocation(): ReviewLocation =
                ReviewLocation.REVIEW_DISCUSSION_WOUNDERFUL

            override fun isItemNeedShare(): ReviewItemShare {
                return ReviewItemShare.SHAREMINE;
            }

            override fun logReviewForward() {
            }
        };
    }

    /**
     * Initial database read: everything up to the last loaded review's sort factor, or everything
     * when the list is empty or the factor is not positive.
     */
    override fun getReviewListFromDB(): Observable<List<ReviewWithExtra>> {
        var firstVisiblePositionReview = mReviewListAdapter?.let {
            it.getItem(reviewListView.firstVisiblePosition)
        };
        // chapterUid is parsed from its string form; with no adapter or no item at the first
        // visible position, currentUid is used.
        var firstVisiblePositionChapterUid =  firstVisiblePositionReview?.chapterUid?.toInt() ?: currentUid;
        var lastSortFactor = currentReviewListLastItemSortFactor;
        if (firstVisiblePositionChapterUid > 0) {
            var endSortFactor = if (lastSortFactor > 0) lastSortFactor else Long.MAX_VALUE;
            // Passes the first visible chapter uid and the uid of the book's last chapter, or 0
            // when there are no chapters.
            return mBookReviewListService.getWonderfulReviewListFromDBInTimes(
                config.bookId,
                Long.MIN_VALUE,
                endSortFactor,
                firstVisiblePositionChapterUid,
                Int.MAX_VALUE,
                chapters.get().lastOrNull()?.chapterUid ?: 0
            );
        }else{
            // With no chapter to anchor on, reviews are read without a chapter uid, and the list
            // can no longer offer earlier items.
            return mBookReviewListService.getWonderfulReviewListWithoutUidFromDBInTimes(
                config.bookId,
                Long.MIN_VALUE,
                if (lastSortFactor > 0) lastSortFactor else Long.MAX_VALUE,
                Int.MAX_VALUE
            ).map {
                runAfterAnimation {
                    mReviewListAdapter?.setShowHasBefore(false);
                }
                return@map it;
            }
        }
    }

    /**
     * Forward paging. The index is the position after the last review's chapter, or after the
     * first chapter when no reviews are loaded. An unmatched uid gives -1 + 1 = 0. It is raised to
     * lastAfterIndex + 1, so with the last review at index 4 and lastAfterIndex 6 the load targets
     * index 7.
     */
    override fun getReviewListLoadAfterObservable(): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable<Pair<Int, Int>> {
            val list = ArrayList(chapters.get()!!);
            val index = list.indexOfFirst {
                it!!.chapterUid.toString() == (mReviewList.lastOrNull()?.chapterUid ?: list.first().chapterUid)
            } + 1;
            val loadIndex = if(index < lastAfterIndex + 1) lastAfterIndex + 1 else index
            // An index past the end yields chapter uid -1, which means there are no more chapters.
            return@fromCallable Pair(list.getOrNull(loadIndex)?.chapterUid ?: -1,loadIndex);
        }.flatMap {
            val (chapterUid, loadIndex) = it
            if(chapterUid >= 0) {
                mBookReviewListService.syncWonderfulChapterReviewList(config.bookId, chapterUid!!)
                        .flatMap { reviewListResult ->
                            if(!reviewListResult.isNetworkError){
                                // Recorded only after a sync without a network error, so a failed
                                // chapter is retried on the next forward load.
                                lastAfterIndex = loadIndex
                                // Reads at most 20 reviews of that chapter whose sort factor is
                                // above the current last review.
                                return@flatMap mBookReviewListService.getWonderfulReviewListFromDBInTimes(
                                        config.bookId,
                                        currentReviewListLastItemSortFactor + 1,
                                        Long.MAX_VALUE,
                                        chapterUid!!.toInt(),
                                        20,
                                        0
                                )
                            }
                            else Observable.error<List<ReviewWithExtra>>(RuntimeException())
                        }
            } else {
                // Past the last chapter: hide the load-after row and emit an empty list so the
                // subscriber ends the loading state.
                runAfterAnimation {
                    mReviewListAdapter?.setShowHasAfter(false)
                }
                Observable.just<List<ReviewWithExtra>>(ArrayList())
            }
        }
    }

    /**
     * Runs on the UI side after the animation; data is appended and filtered in place before the
     * adapter is refreshed.
     */
    override fun getReviewListLoadAfterSubscriber(): Subscriber<List<ReviewWithExtra>> {
        return  object : Subscriber<List<ReviewWithExtra>>() {
            override fun onCompleted() {}

            override fun onError(throwable: Throwable?) {
                runAfterAnimation {
                    mReviewListAdapter?.setLoadAfterFail(true)
                    mReviewListAdapter?.setLoadingAfter(false)
                    mReviewListAdapter?.notifyDataSetChanged()
                }
            }

            override fun onNext(list: List<ReviewWithExtra>) {
                runAfterAnimation {
                    mReviewListAdapter?.setLoadingAfter(false)
                    if(list != null && list.isNotEmpty()){
                        mReviewList.addAll(list)
                        filterReviewList(mReviewList)
                        mReviewListAdapter?.refreshReviewList(mReviewList);
                    } else {
                        // An empty page hides the load-after row only when the last loaded review
                        // already belongs to the book's last chapter; otherwise later chapters may
                        // still have reviews.
                        if(chapters.get().lastOrNull()?.chapterUid?.toString() == mReviewList.lastOrNull()?.chapterUid){
                            mReviewListAdapter?.setShowHasAfter(false)
                        }
                        mReviewListAdapter?.notifyDataSetChanged()
                    }
                }
            }

        }
    }

    /**
     * Backward paging. It requires at least one loaded review, because first() is called on
     * mReviewList. The index is one before the first review's chapter, lowered to lastBeforeIndex
     * - 1: with the first review at index 3 and lastBeforeIndex 2, index 1 is loaded.
     */
    override fun getReviewListLoadBeforeObservable(): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable <Pair<Int, Int>>{
            val list = ArrayList<Chapter>(chapters.get()!!);
            var index = list.indexOfFirst {
                it.chapterUid.toString() == mReviewList.first()!!.chapterUid
            } - 1;
            val loadIndex = if(index > lastBeforeIndex - 1) lastBeforeIndex - 1 else index
            // An out-of-range index, including -2 from an unmatched uid, becomes chapter uid 0,
            // which later selects the query with no chapter.
            return@fromCallable Pair(list.getOrNull(loadIndex)?.chapterUid ?: 0, loadIndex);
        }
        .flatMap {
            val (chapterUid, loadIndex) = it
            mBookReviewListService.syncWonderfulChapterReviewList(config.bookId, chapterUid)
                .flatMap { reviewListResult ->
                    if(!reviewListResult.isNetworkError){
                        // Updated only after a sync without a network error, as on the forward
                        // path.
                        lastBeforeIndex = loadIndex
                        // Computed after the sync so it reflects the list at that moment; reviews
                        // must sort strictly before the current first item.
                        var endSortFactor = currentReviewListFirstItemSortFactor - 1;

                        if(chapterUid > 0) {
                            return@flatMap mBookReviewListService.getWonderfulReviewListFromDBInTimes(
                                    config.bookId,
                                    Long.MIN_VALUE,
                                    endSortFactor,
                                    chapterUid!!,
                                    20,
                                    0
                            )
                        }else{
                            // Chapter uid 0 means no earlier chapter, so the remaining reviews
                            // without a chapter are read and the load-before row is hidden.
                            return@flatMap mBookReviewListService.getWonderfulReviewListWithoutUidFromDBInTimes(
                                config.bookId,
                                Long.MIN_VALUE,
                                endSortFactor,
                                20
                            ).map {
                                runAfterAnimation {
                                    mReviewListAdapter?.setShowHasBefore(false)
                                }
                                return@map it;
                            }
                        }
                    }
                    else return@flatMap Observable.error<List<ReviewWithExtra>>(RuntimeException())
                }
        }
    }

    override fun getReviewListLoadBeforeSubscriber(): Subscriber<List<ReviewWithExtra>> {
        return object : Subscriber<List<ReviewWithExtra>>() {
            override fun onCompleted() {
            }

            /**
             * Marks the backward load as failed and stops its spinner so the user can retry.
             */
            override fun onError(throwable: Throwable?) {
                runAfterAnimation {
                    mReviewListAdapter?.setLoadBeforeFail(true)
                    mReviewListAdapter?.setLoadingBefore(false)
                    mReviewListAdapter?.notifyDataSetChanged()
                }

            }

            override fun onNext(list: List<ReviewWithExtra>) {
                runAfterAnimation {
                    mReviewListAdapter?.setLoadingBefore(false)
                    if(list == null || list.isEmpty()){
                        // An empty page hides the load-before row only when the first loaded
                        // review is in the book's first chapter.
                        if(chapters.get().firstOrNull()?.chapterUid?.toString() == mReviewList.firstOrNull()?.chapterUid){
                            mReviewListAdapter?.setShowHasBefore(false)
                        }
                        mReviewListAdapter?.notifyDataSetChanged()
                    }else {
                        // Inserted at the front, then filtered in place like the forward path.
                        mReviewList.addAll(0,list);
                        filterReviewList(mReviewList)
                        var top = 0;
                        mReviewListAdapter?.let {
                                // Keep the item below the load-more view at its current offset after prepending
                                for (i in 0 until reviewListView.childCount) {
                                    val child = reviewListView.getChildAt(i)
                                    if (child is LoadMoreItemView) {
                                        if (i < reviewListView.childCount - 1) {
                                            top = reviewListView.getChildAt(i + 1).top
                                        }
                                        break
                                    }
                                }
                                it.refreshReviewList(mReviewList)
                                // The position counts the adapter rows produced by the prepended
                                // reviews and the header views, plus two more, so the list keeps
                                // its visual place instead of jumping to the new top.
                                val offset = it.getRealAdapterCount(list) + reviewListView.headerViewsCount + 2
                                reviewListView.setSelectionFromTop(offset, top)
                        }
                    }
                }
            }

        }
    }

    /**
     * The chapters are synced first; only then is the chapters future rebuilt and the book's
     * reviews synced, so paging uses the updated chapter list.
     */
    override fun getSyncReviewListObservable(): Observable<ReviewListResult> {
        return WRKotlinService.of(ChapterService::class.java).syncBookChapter(config.bookId,0)
            .flatMap {
                chapters = initChapters();
                mBookReviewListService.syncWonderfulReviewList(config.bookId)
            }
    }

    /**
     * Does nothing until an adapter exists. It then hands the listener a stream of the stored
     * total count and a subscriber that pushes the count into the page handler and logs any error.
     */
    override fun updateServerTotalCount() {
        mReviewListAdapter?.let {
            config.reviewListPagerListener?.onBindAdapter(WRKotlinService.of(ListInfoService::class.java)
                .getListInfoNotNull(WonderfulBookReviewList.generateListInfoId(config.bookId))
                .map { it.totalCount }, object : Subscriber<Int?>() {
                override fun onCompleted() {}
                override fun onError(throwable: Throwable?) {
                    WRLog.log(Log.ERROR, TAG, "updateServerTotalCount onError", throwable)
                }

                override fun onNext(totalCount: Int?) {
                    reviewPageViewHandler?.updateReviewCount(totalCount!!)
                }

            })

        }
    }

    companion object {
        private val TAG = "WonderfulReviewListPagerView"
    }

}
