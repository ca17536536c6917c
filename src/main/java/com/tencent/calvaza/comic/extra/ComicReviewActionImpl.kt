/*
 * Keeps one review adapter per chapter for a single book, and fills each adapter from local review
 * services. getChapterReviews creates an adapter on first use, and refreshChapterReview later
 * pushes a freshly built page into it. The map of adapters is shared across threads and guarded by
 * locking on the map itself. Loads and syncs run on background schedulers and deliver results on
 * the main thread. Adding or deleting a review also adjusts a stored per-chapter total count, and
 * deleting then reloads that chapter's page.
 */
package com.tencent.calvaza.comic.extra

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfoExtraData
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.reader.container.extra.BaseUIDataAdapter
import com.tencent.calvaza.review.book.model.BookReviewListService
import com.tencent.calvaza.review.book.model.WonderfulBookChapterReviewList
import com.tencent.calvaza.review.model.AddReviewBuilder
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.scheduler.WRSchedulers
import moai.concurrent.Threads
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ComicReviewActionImpl(private val mBookId: String) : ComicReviewAction {
    /**
     * Keyed by chapter uid; an entry exists only after getChapterReviews has asked for that
     * chapter, and refresh results for chapters without an entry are dropped.
     */
    private val mChapterReviews = HashMap<Int, BaseUIDataAdapter<ReaderPage.ReviewPage, ReaderPage.ReviewPage>>()
    /**
     * Identity conversion: the list of pages passed in is shown as is, and the first argument is
     * ignored.
     */
    private val reviewUIDataConverter: BaseUIDataAdapter.UIDataConverter<ReaderPage.ReviewPage, ReaderPage.ReviewPage> =
        BaseUIDataAdapter.UIDataConverter { _, reviews -> reviews }
    /**
     * The count is decremented in the background step, before the main thread reloads the
     * chapter's page; errors from any step are swallowed by the empty handler.
     */
    override fun delete(review: ReviewWithExtra) {
        WRKotlinService.of(kClass<SingleReviewService>())
            .deleteReviewObservable(review)
            .map { refreshChapterTotalCount(review.chapterUid.toInt(), true) }
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ refreshChapterReview(review.chapterUid.toInt()) }, { })
    }

    override fun getChapterReviews(chapterUid: Int): BaseUIDataAdapter<out ReaderPage.ReviewPage, out ReaderPage.ReviewPage> {
        var refresh: Boolean
        return synchronized(mChapterReviews) {
            refresh = false
            var res = mChapterReviews[chapterUid]
            if (res == null) {
                refresh = true
                res = BaseUIDataAdapter()
                res.setUIDataConverter(reviewUIDataConverter)
                mChapterReviews[chapterUid] = res
            }
            res
        }.also {
            // Reads as refresh || (main thread && dirty). A new adapter always loads once; an
            // existing one reloads only when marked dirty and called on the main thread. This runs
            // outside the lock.
            if (refresh || Threads.isOnMainThread() && it.isDirty) {
                refreshChapterReview(chapterUid)
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. The total count is incremented using the chapter
     * uid of the returned review, not the argument.
     */
    override fun newReview(chapterUid: Int, chapterIdx: Int, chapterTitle: String, content: String, secretType: Int, requestId: String): Review {
        return AddReviewBuilder().setBookId(mBookId)
            .setChapterUid(chapterUid)
            .setChapterIdx(chapterIdx)
            .setChapterTitle(chapterTitle)
            .setContent(content)
            .setSecretType(secretType)
            .let {
                WRKotlinService.of(kClass<SingleReviewService>())
                    .addReview(it, requestId)
            }
            .apply { refreshChapterTotalCount(this.chapterUid.toInt(), false) }
    }

    override fun notifyChanged() {
        // Snapshots the keys under the lock so the refreshes run without holding it.
        ArrayList<Int>()
            .also { chapterUids ->
                synchronized(mChapterReviews) {
                    mChapterReviews.forEach { chapterUids.add(it.key) }
                }
            }
            .run {
                forEach {
                    refreshChapterReview(it)
                }
            }
    }

    /**
     * Builds a single page with the chapter's fake review and its reviews, cloned into
     * ReviewWithExtra and sorted newest first.
     */
    override fun refreshChapterReview(chapterUid: Int) {
        Observable
            .fromCallable {
                ReaderPage.ReviewPage()
                    .apply {
                        chapterReview = WRKotlinService.of(kClass<BookReviewListService>())
                            .getChapterFakeReview(mBookId, chapterUid)
                        reviews = WRKotlinService.of(kClass<ReviewListService>())
                            .getReviewListInBookChapter(mBookId, chapterUid)
                            .filterNotNull()
                            .map {
                                ReviewWithExtra()
                                    .apply { cloneFrom(it) }
                            }
                            .sortedByDescending { it.createTime }
                        // The total is the size of the loaded list, taken before related data is
                        // filled in.
                        totalCount = reviews.size
                        WRKotlinService.of(kClass<ReviewListService>())
                            .fillingRelatedData(reviews)
                    }
            }
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                synchronized(mChapterReviews) {
                    // The lookup happens under the lock on the main thread. If no adapter exists,
                    // the page is discarded.
                    mChapterReviews[chapterUid]
                }?.update(mutableListOf(page))
            }, { })
    }

    /**
     * This is a read-modify-write on the saved list info. A missing extra data object starts
     * fresh, so a delete on it yields -1. Example: a stored 5 becomes 4 on delete and 6 on add.
     */
    override fun refreshChapterTotalCount(chapterUid: Int, isDelete: Boolean) {
        WRKotlinService
            .of(kClass<ListInfoService>())
            .getListInfo(WonderfulBookChapterReviewList.generateListInfoId(mBookId, chapterUid))
            .let {
                (it.extraData ?: ListInfoExtraData())
                    .apply {
                        val num = if (isDelete) -1 else 1
                        this.chapterTotalCount += num
                    }
                    .also { data ->
                        it.extraData = data
                        WRKotlinService
                            .of(kClass<ListInfoService>())
                            .saveListInfo(it)
                    }
            }
    }

    override fun setDirty() {
        // Only flags the adapters; reloading happens on the next main-thread getChapterReviews.
        synchronized(mChapterReviews) {
            mChapterReviews.forEach {
                it.value?.isDirty = true
            }
        }
    }

    override fun syncChapterReviewList(chapterUid: Int) {
        val service = WRKotlinService.of(kClass<BookReviewListService>())
        // Emits true only if the chapter exists and is either free or readable through membership
        // free reading. A book that is not found counts as not readable that way.
        Observable.fromCallable {
            val chapter = WRKotlinService.of(kClass<ChapterService>())
                .getChapter(mBookId, chapterUid)
            val book = WRKotlinService.of(kClass<BookService>())
                .getBook(mBookId)
            val canReadWithVip = book != null && MemberShipPresenter.canBookFreeReading(book)
            chapter != null && (!BookHelper.isChapterCostMoney(book, chapter) || canReadWithVip)
        }
            .filter { it }
            .flatMap {
                // toList waits for both syncs to complete before emitting once, so the page is
                // reloaded a single time afterwards.
                Observable.merge(
                    service.syncWonderfulChapterReviewList(mBookId, chapterUid),
                    service.syncChapterReview(mBookId, chapterUid)
                )
                    .toList()
            }
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                refreshChapterReview(chapterUid)
            }, { })
    }

    companion object {
        private val TAG = ComicReviewActionImpl::class.java.simpleName
    }
}
