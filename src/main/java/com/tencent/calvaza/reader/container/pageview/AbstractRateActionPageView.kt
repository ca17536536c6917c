package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.review.book.model.BookReviewListService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.reader.container.themeview.NotchInsetConsumedVirtualPageView
import com.tencent.calvaza.reader.domain.Page
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

abstract class AbstractRateActionPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : NotchInsetConsumedVirtualPageView(context, attrs) {

    override var page: Page = Page()
    override var actionHandler: PageViewActionDelegate? = null

    /**
     * Does nothing while no actionHandler is set.
     */
    override fun invalidateCurrentPage() {
        actionHandler?.invalidateCurrentPage()
    }

    /**
     * Returns this view itself, not the topmost view of the window hierarchy.
     */
    override fun getRootView(): View = this

    /** The hint shown in the write box when the user rates the book from this page. */
    open var hintRes: Int = R.string.review_rate_book_hint

    /**
     * True once this load has asked the network for its data; a retry sets it back to false so
     * the next refresh asks again.
     */
    protected var loadNetWork: Boolean = false

    /** The user's own rating reviews of the book (local notes of type 4), newest first. */
    protected val mMyReviews: MutableList<Review> = mutableListOf()
    /** The book's newest reviews; filled only when a refresh asks for them. */
    protected val mNewestReviews: MutableList<Review> = mutableListOf()
    /** The book's top reviews. */
    protected val mTopReviews: MutableList<Review> = mutableListOf()

    /**
     * Sets the handler this page asks for data and actions. Subclasses refresh their content once
     * it is set.
     */
    open fun setReaderActionHandler(handler: PageViewActionDelegate) {
        actionHandler = handler
    }

    /**
     * The reviews shown on the page: own reviews first, then top reviews, each review once.
     */
    open fun getMixReviews(): List<Review> {
        val mixinReviews = ArrayList<Review>(mMyReviews.size + mTopReviews.size)
        mixinReviews.addAll(mMyReviews)
        mixinReviews.addAll(mTopReviews)
        return mixinReviews.distinctBy { it.reviewId }
    }

    /** Called after the top reviews were reloaded, before the page is told of the new list. */
    open fun onTopReviewRefresh() {
    }

    /** Called when the user's own reviews changed, e.g. after a new rating was written. */
    open fun onAddNewReview() {
    }

    private fun loadMyReviews(bookId: String): Observable<List<Review>> {
        return WRKotlinService.of(NoteService::class.java).getLocalBookNotes(bookId).map { notes ->
            notes.filterIsInstance<ReviewNote>()
                    .filter { it.type == MY_RATING_REVIEW_TYPE }
                    .sortedByDescending { it.createTime }
                    .map { it as Review }
        }
    }

    /**
     * Reloads the user's own reviews from the local notes only (no network) and tells the page.
     */
    protected fun bindNoteOnly() {
        val action = actionHandler ?: return
        val myReviews = loadMyReviews(action.bookId)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
        action.bindObservable(myReviews, Action1<List<Review>> { my ->
            mMyReviews.clear()
            mMyReviews.addAll(my)
            onAddNewReview()
            notifyReviewInfoChanged(getMixReviews())
        }, Action1<Throwable> { WRLog.log(Log.ERROR, TAG, "bindNoteOnly failed", it) })
    }

    /**
     * Reloads own, top and (when [includeNewest]) newest reviews from the local database and tells
     * the page. With [sync] the notes and review lists are first synced from the network, and the
     * page is told again once they are in.
     */
    fun refreshTopReviews(sync: Boolean, includeNewest: Boolean = false) {
        val action = actionHandler ?: return
        val bookId = action.bookId
        val reviewListService = WRKotlinService.of(BookReviewListService::class.java)
        val newestFromDB: Observable<out List<Review>> =
                if (includeNewest) reviewListService.getNewestBookReviewFromDB(bookId, NEWEST_REVIEW_COUNT)
                else Observable.just(emptyList<Review>())
        // Read on a background thread; the lists are swapped and the page told on the main thread.
        val fromDB: Observable<Triple<List<Review>, List<Review>, List<Review>>> = Observable.zip(
                loadMyReviews(bookId),
                reviewListService.getBookTopReviewsFromDB(bookId, TOP_REVIEW_COUNT),
                newestFromDB
        ) { my: List<Review>, top: List<Review>, newest: List<Review> -> Triple(my, top, newest) }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
        val onLoaded = Action1<Triple<List<Review>, List<Review>, List<Review>>> { (my, top, newest) ->
            mMyReviews.clear()
            mMyReviews.addAll(my)
            mTopReviews.clear()
            mTopReviews.addAll(top)
            mNewestReviews.clear()
            mNewestReviews.addAll(newest)
            onTopReviewRefresh()
            notifyReviewInfoChanged(getMixReviews())
        }
        val onError = Action1<Throwable> { WRLog.log(Log.ERROR, TAG, "refreshTopReviews failed", it) }
        action.bindObservable(fromDB, onLoaded, onError)
        if (sync) {
            val synced = (if (includeNewest) reviewListService.syncNewestBookReviews(bookId) else Observable.just(true))
                    .flatMap { WRKotlinService.of(NoteService::class.java).syncBookNotes(bookId) }
                    .flatMap { reviewListService.syncBookTopReviews(bookId, TOP_REVIEW_COUNT) }
                    .subscribeOn(WRSchedulers.background())
                    .flatMap { fromDB }
            action.bindObservable(synced, onLoaded, onError)
        }
    }

    /**
     * Shows the rating popup with the page's reviews. Returns false (and shows nothing) while
     * there is no handler or no review to list.
     */
    fun showRatingPopup(): Boolean {
        val action = actionHandler ?: return false
        val reviews = getMixReviews()
        if (reviews.isEmpty()) {
            return false
        }
        action.showRecommendPopList(false)
        return true
    }

    /** Opens the write box to rate the book. */
    fun goAddRecommend() {
        actionHandler?.onWriteReviewListener(this, false)
    }

    /**
     * 收到评论更新回调
     */
    abstract fun notifyReviewInfoChanged(mixinReviews: List<Review>)

    companion object {
        /** Review type of a rating review the user wrote on the book. */
        private const val TAG = "AbstractRateActionPageView"
        private const val MY_RATING_REVIEW_TYPE = 4
        private const val TOP_REVIEW_COUNT = 100
        private const val NEWEST_REVIEW_COUNT = 5
    }

}
