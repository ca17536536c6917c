/*
 * Keeps one review adapter per chapter of a book, so the reader can show KOL reviews, and loads
 * its data in the background. getKOLReviews finds or creates a chapter's adapter in a map whose
 * values are held weakly, and starts a refresh when the adapter is new or dirty. The refresh
 * computes the list off the main thread, and RefreshKOLReviewSubscriber then finds the adapter
 * again in the same map and updates it. Every access to that map, in this file and in the
 * subscriber, synchronizes on the map itself.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.book.kol.model.KOLReviewService
import com.tencent.calvaza.book.kol.model.RangedReviewWithExtra
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRSchedulers
import java.lang.ref.WeakReference
import moai.concurrent.Threads
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class KOLReviewActionImp(mBookId: String, mReaderCursor: WRReaderCursor) : KOLReviewAction {

    companion object {
        // The class's log tag is the name of the reader's review action it was split from.
        val TAG: String = "ReviewActionImpl"
    }

    internal val mBookId: String = mBookId
    internal val mReaderCursor: WRReaderCursor = mReaderCursor
    /**
     * Chapter uid maps to its adapter. Because the reference is weak, an adapter that nothing else
     * holds can be collected, and the next getKOLReviews builds a fresh one.
     */
    internal val mKOLReviews = HashMap<Int, WeakReference<BaseUIDataAdapter<RangedReviewWithExtra, ReviewWithExtra>>>()
    private val reviewUIDataConverter: BaseUIDataAdapter.UIDataConverter<RangedReviewWithExtra, ReviewWithExtra>

    init {
        // A single converter is shared by every adapter this instance creates.
        this.reviewUIDataConverter = ReviewUIDataConverter(this)
    }

    override fun getKOLReviews(chapterUid: Int): BaseUIDataAdapter<out ReviewWithExtra, ReviewWithExtra>? {
        // Built on every call and thrown away when a live adapter already exists.
        val newReviews = BaseUIDataAdapter<RangedReviewWithExtra, ReviewWithExtra>()
        var reviews: BaseUIDataAdapter<RangedReviewWithExtra, ReviewWithExtra>? = null
        var isNull: Boolean

        synchronized(mKOLReviews) {
            val reviewReff = mKOLReviews[chapterUid]
            reviews = reviewReff?.get()
            isNull = reviews == null
            if (isNull) {
                newReviews.setUIDataConverter(this.reviewUIDataConverter)
                mKOLReviews[chapterUid] = WeakReference<BaseUIDataAdapter<RangedReviewWithExtra, ReviewWithExtra>>(newReviews)
                reviews = newReviews
            }
        }
        // && binds tighter than ||, so a new adapter always refreshes, but an existing dirty one
        // refreshes only when called on the main thread; for example, a dirty adapter requested
        // from a background thread is returned as is.
        if (isNull || Threads.isOnMainThread() && reviews!!.isDirty()) {
            refreshKOLReview(chapterUid)
        }
        // A new adapter comes back empty and is filled later, when the refresh delivers on the
        // main thread.
        return reviews
    }

    override fun syncKOLReviews(chapterUid: Int) {
        // The network sync runs on the background scheduler and its result is observed on the main
        // thread.
        WRKotlinService.of(KOLReviewService::class.java)
                .syncKOLChapterReviews(mBookId, chapterUid)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SyncKOLReviewsSubscriber(this, chapterUid))
    }

    override fun refreshKOLReview(chapterUid: Int) {
        Observable.fromCallable(RefreshKOLReviewCallable(this, chapterUid))
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RefreshKOLReviewSubscriber(this, chapterUid), RefreshKOLReviewError())
    }

    /**
     * Live adapters are copied under the lock and notified after it is released, so adapter
     * callbacks run without the map lock held.
     */
    override fun notifyChanged() {
        val adapters = ArrayList<BaseUIDataAdapter<RangedReviewWithExtra, ReviewWithExtra>>()
        synchronized(mKOLReviews) {
            for ((_, value) in mKOLReviews) {
                val adapter = value.get()
                if (adapter != null) {
                    adapters.add(adapter)
                }
            }
        }
        for (adapter in adapters) {
            adapter.notifyChanged()
        }
    }
}
