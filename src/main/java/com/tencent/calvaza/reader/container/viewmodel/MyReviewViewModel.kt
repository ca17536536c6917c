/*
 * Turns the current book's locally stored reviews into per-page display data for the reader.
 * refreshReview loads a chapter's reviews from the note service off the main thread, removes
 * duplicates, stores them in chapterData and republishes the chapter. postPageData then maps each
 * review's range to page character offsets, keeps the reviews that touch the page and decides
 * which ones collapse to the bottom. Both paths read the lateinit mReaderCursor, so init(bookId,
 * readerCursor) must run before either. Review edits go through the single-review service and
 * reload the chapter once the local save finishes.
 */
package com.tencent.calvaza.reader.container.viewmodel

import androidx.lifecycle.LiveData
import android.app.Application
import com.alibaba.fastjson.JSON
import com.google.common.collect.Range
import com.google.common.collect.TreeRangeSet
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.model.NoteServiceInterface
import com.tencent.calvaza.reader.container.extra.MyReviewAction
import com.tencent.calvaza.reader.container.extra.ReviewUIData
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.review.domain.RangedReview
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.util.WRLog
import moai.core.utilities.Maths
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class MyReviewViewModel(application: Application) : BookChapterPageViewModel<RangedReview, ReviewUIData>(application, false), MyReviewAction {
    lateinit var mReaderCursor: WRReaderCursor

    private fun checkReviewsRange(reviews: List<RangedReview>) {
        Observable.fromCallable { reviews }
                .subscribeOn(WRSchedulers.background())
                .subscribe(
                        { reviews1 -> reviews1.take(50) },
                        { t -> WRLog.log(6, TAG, "checkReviewsRange failed", t) }
                )
    }


    /**
     * Runs the base init first and then stores the cursor that page building and refreshing
     * dereference.
     */
    fun init(bookId: String, readerCursor: WRReaderCursor) {
        init(bookId)
        mReaderCursor = readerCursor
    }

    /**
     * Each emitted list replaces the chapter's entry with a mutable copy and republishes the
     * chapter; when chapterData is null nothing is stored, but the chapter is still posted. Errors
     * are only logged, so earlier data stays in place.
     */
    private fun getRefreshReviewSubscriber(chapterUid: Int): Subscriber<List<RangedReview>> {
        return object : Subscriber<List<RangedReview>>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                WRLog.log(3, TAG, "refreshReview fail:$e")
            }

            override fun onNext(reviews: List<RangedReview>) {
                chapterData?.put(chapterUid, reviews.toMutableList())
                this@MyReviewViewModel.postChapterData(chapterUid)
            }
        }
    }

    override fun setDirty() {
        markPageDirty()
    }

    /**
     * A page change only marks pages dirty, through setDirty.
     */
    override fun notifyPageChanged() {
        setDirty()
    }

    /**
     * succAction runs on the service's remote result. The last callback runs after the local edit
     * and reloads that edit's chapter; a missing or non-numeric chapterUid sends Int.MIN_VALUE to
     * the reload.
     */
    override fun editReview(reviewId: String, canOffline: Boolean, editAction: (ReviewWithExtra) -> Unit, localSuccAction: () -> Unit, succAction: () -> Unit, failAction: (Throwable) -> Unit) {
        WRKotlinService.of(SingleReviewService::class.java).editReview(reviewId, canOffline, editAction,
                { _: Review? ->
                    succAction()
                },
                failAction,
                { localExtra: ReviewWithExtra? ->
                    WRLog.log(4, "FulHWView", "editReview localEditFinish reviewId=$reviewId")
                    localSuccAction()
                    refreshChapterData(localExtra?.chapterUid?.toIntOrNull() ?: Int.MIN_VALUE)
                }
        )

    }

    override fun getChapterReviews(chapterUid: Int): LiveData<List<RangedReview>>? {
        return getChapterLiveData(chapterUid)
    }

    override fun getPageChapterReview(chapterUid: Int, pageNum: Int): LiveData<List<ReviewUIData>>? {
        return getPageData(chapterUid, pageNum)
    }

    override fun postPageData(chapterUid: Int, pageNum: Int, liveData: MutableDirtyLiveData<List<ReviewUIData>>) {
        val pageInterval = mReaderCursor.pageInterval(pageNum)
        val chapterIndex = mReaderCursor.getChapterIndex(chapterUid)
        val reviews = if (chapterData != null) chapterData!![chapterUid] else null
        val pageStatus = mReaderCursor.getPageStatus(pageNum)

        // Posts null and skips the background work when the chapter has no index or no cached
        // reviews.
        if (chapterIndex == null || (reviews?.size ?: 0) == 0) {
            liveData.postValue(null)
            return
        }

        Observable.fromCallable {
            val book = mReaderCursor.book
            val traditionTranslate = TranslateHelper.showingTranslateMode(book)
            val shouldTranslate = traditionTranslate.isTraditionTranslate

            val reviewList = mutableListOf<ReviewUIData>()
            val rangeSet = TreeRangeSet.create<Int>()
            val accountId = AccountManager.getInstance().currentLoginAccountVid

            val pageStart = pageInterval[0]
            // Turns the exclusive end into an inclusive one for the closed intersection test, so
            // interval [100, 400) becomes 100..399.
            val pageEnd = pageInterval[1] - 1

            // Only reviews whose range validates are used. Parsing fills rangeStart and rangeEnd,
            // using translated offsets in traditional mode.
            reviews!!.filter {
                it.isRangeValidate()
            }.forEach {
                if (shouldTranslate) {
                    it.parseTranslateRange(traditionTranslate)
                } else {
                    it.parseRange()
                }
                var rangeEnd = it.rangeEnd

                // JSON that fails to parse leaves pencilEnd null, and the review keeps its own
                // end.
                var pencilEnd: PencilNote? = null
                val pencilNoteJSON = it.pencilNote
                if (pencilNoteJSON != null) {
                    try {
                        pencilEnd = JSON.parseObject(pencilNoteJSON, PencilNote::class.java)
                    } catch (e: Exception) {
                        //not pencil note
                    }
                }
                // A type 1 pencil note can only lengthen the range: review end 50 with note
                // rangeEnd 60 becomes 59.
                if (pencilEnd != null && pencilEnd.type == 1) {
                    val rangeEnd1 = pencilEnd.rangeEnd - 1
                    if (rangeEnd1 > rangeEnd) {
                        rangeEnd = rangeEnd1
                    }
                }

                // Converts html offsets to text offsets and shifts them by the chapter prefix
                // length so they compare with page positions; realFrom is the range end.
                val realFrom = chapterIndex.html2txt(rangeEnd) + chapterIndex.prefixLengthInChar
                val realRangeStart = chapterIndex.html2txt(it.rangeStart) + chapterIndex.prefixLengthInChar
                if (Maths.intersection(pageStart, pageEnd, realRangeStart, realFrom, cacheArray)) {
                    // Only other users' reviews with a non-negative span add to the coverage set.
                    // The user's own reviews are listed but never count toward collapsing.
                    if (it.author.userVid != accountId) {
                        if (realFrom - realRangeStart >= 0) {
                            rangeSet.add(Range.closed(realRangeStart, realFrom))
                        }
                    }
                    val reviewUIData = ReviewUIData(it, realRangeStart, realFrom)
                    reviewUIData.rangeTranslateMode = it.rangeTranslateMode
                    // Page reviews always collapse to the bottom, whoever wrote them.
                    if (it.isPageReview) {
                        reviewUIData.isCollapseToBottom = true
                    }
                    reviewList.add(reviewUIData)
                } else {
                    // 在收费章节的情况下，展示虚拟页里的想法
                    if (pageStatus == VirtualPage.PAY && chapterUid.toString() == it.chapterUid && it.range == "0") {
                        val reviewUIData = ReviewUIData(it, 0, 0)
                        reviewUIData.rangeTranslateMode = it.rangeTranslateMode
                        reviewList.add(reviewUIData)
                    }
                }
            }

            // The range set merges overlaps, so each covered character counts once: [10,20] and
            // [15,30] merge to [10,30] and add 21.
            var lineTotalCount = 0
            for (rangedReview in rangeSet.asRanges()) {
                val range = rangedReview
                lineTotalCount += range.upperEndpoint() + 1 - range.lowerEndpoint()
            }

            // Others' reviews covering more than half of the page are collapsed to the bottom
            if (lineTotalCount > (pageInterval[1] - pageInterval[0]) / 2) {
                // More than half the page covered triggers this step. With interval [0, 400), over
                // 200 characters flags every other-user review. Own reviews keep their flag.
                reviewList.forEach {
                    if (it.review.author.userVid != accountId) {
                        it.isCollapseToBottom = true
                    }
                }
            }
            reviewList
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { t ->
                    liveData.postValue(null)
                }
                .onErrorResumeNext {
                    // doOnError has already posted null, so the stream ends empty and the success
                    // lambda never runs.
                    Observable.empty()
                }
                .subscribe { data ->
                    liveData.postValue(data)
                }

    }

    /**
     * The translate mode is read on the calling thread. Loading, removing duplicates and
     * re-parsing ranges in traditional mode run in the background, and the result reaches the
     * refresh subscriber on the main thread.
     */
    override fun refreshReview(chapterUid: Int) {
        val traditionTranslate = TranslateHelper.showingTranslateMode(mReaderCursor.book)

        Observable.fromCallable {
            ((ServiceHolder.noteService.invoke() as NoteServiceInterface).getLocalMyBookChapterReview(mBookId, chapterUid))
        }.map {
            // distinct drops reviews that are equal to an earlier one in the loaded list.
            it.distinct()
        }.doOnNext {
            if (traditionTranslate.isTraditionTranslate && it != null) {
                for (rangedReview in it) {
                    rangedReview.parseTranslateRange(traditionTranslate)
                }
            }
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getRefreshReviewSubscriber(chapterUid))
    }

    /**
     * Reloading a chapter's data means reloading its reviews.
     */
    override fun refreshChapterData(chapterUid: Int) {
        refreshReview(chapterUid)
    }
}
